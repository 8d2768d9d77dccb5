/*
 * Holds one city name, set and read through the accessors below.
 */
package com.welrenex.baarapp.bean;

public class CityBean {
    private String cityName;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
