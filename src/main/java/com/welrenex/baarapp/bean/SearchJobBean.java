package com.welrenex.baarapp.bean;

/** A job in the search results: the same fields as a job of the job lists. */
public class SearchJobBean extends JobListBean {
}
