/*
 * Holds one subscription plan as strings: its id, plan name, duration and two prices kept side by
 * side, price and price_cfa. Nothing is parsed or checked here, so a price or duration must be
 * converted, and guarded against null or bad text, where it is used.
 */
package com.welrenex.baarapp.bean;

public class SubscriptionPlanBean {
    private String id;
    private String planName;
    private String duration;
    private String price;
    private String price_cfa;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice_cfa() {
        return price_cfa;
    }

    public void setPrice_cfa(String price_cfa) {
        this.price_cfa = price_cfa;
    }
}
