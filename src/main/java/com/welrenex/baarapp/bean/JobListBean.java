/*
 * Holds one job as strings: id, title, company, description and image address, all null until set.
 * SearchJobBean extends it without adding anything, so search results and job lists share these
 * fields, and code that takes a JobListBean accepts either.
 */
package com.welrenex.baarapp.bean;

public class JobListBean {
    private String id;
    private String job_title;
    private String company_name;
    private String job_description;
    /**
     * Kept as received; nothing here checks that it is a loadable address.
     */
    private String job_image_url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJob_title() {
        return job_title;
    }

    public void setJob_title(String job_title) {
        this.job_title = job_title;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getJob_description() {
        return job_description;
    }

    public void setJob_description(String job_description) {
        this.job_description = job_description;
    }

    public String getJob_image_url() {
        return job_image_url;
    }

    public void setJob_image_url(String job_image_url) {
        this.job_image_url = job_image_url;
    }
}
