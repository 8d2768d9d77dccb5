/*
 * Shows paged job search results for the city, title and job type passed in as intent extras.
 * onCreate requests the first page at offset 0, and each JSON array reply is appended to jobList,
 * which is wrapped in the adapter on first use. Reaching the end of the list triggers onLoadMore.
 * It requests the next page at offset jobList.size() and appends a null entry that the adapter
 * shows as a loading row. The next reply removes that null before appending new jobs, and a JSON
 * object reply with success "fail" ends paging.
 */
package com.welrenex.baarapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welrenex.baarapp.adapters.SearchJobRecyclerViewAdapter;
import com.welrenex.baarapp.bean.SearchJobBean;
import com.welrenex.baarapp.common.CM;
import com.welrenex.baarapp.common.CV;
import com.welrenex.baarapp.interfaceimpl.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SearchJobListActivity extends AppCompatActivity {
    RecyclerView searchJobListRecyclerView;
    SearchJobRecyclerViewAdapter mAdapter;
    ArrayList<SearchJobBean> jobList;
    Toolbar toolbar;
    private AdView mAdMobAdView;
    /**
     * Default to empty strings, so a missing extra is sent as an empty parameter rather than null.
     */
    String cityId = "",jobTitle="",jobType="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_job_list);
        mAdMobAdView = (AdView) findViewById(R.id.adView);
        AdRequest bannerRequest = new AdRequest.Builder().build();
        mAdMobAdView.loadAd(bannerRequest);
        initViews();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_search_job_list));
        Intent intent = getIntent();
        if (intent.hasExtra("city_id")) {
            cityId = intent.getStringExtra("city_id");
        }
        if (intent.hasExtra("job_title"))
        {
            jobTitle= intent.getStringExtra("job_title");
        }
        if (intent.hasExtra("job_type"))
        {
            jobType=intent.getStringExtra("job_type");
        }
        // No request is made without a connection, and the screen then stays empty with only a
        // toast.
        if (CM.isInternetOn(SearchJobListActivity.this)) {
            CM.showProgressDialog(SearchJobListActivity.this);
            getSearchJobList(BaaraApplication.sharedpreferences.getString(CV.DEVICE_LANGUAGE, ""), cityId, jobTitle,"0",jobType);
        } else {
            CM.showToast(SearchJobListActivity.this, getResources().getString(R.string.network_error));
        }
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        searchJobListRecyclerView = (RecyclerView) findViewById(R.id.searchJobListRecyclerView);
        LinearLayoutManager jobAlertCityLinearLayoutManager = new LinearLayoutManager(this);
        jobAlertCityLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchJobListRecyclerView.setLayoutManager(jobAlertCityLinearLayoutManager);
        jobList = new ArrayList<>();

        setSupportActionBar(toolbar);
    }

    /**
     * This method will call volley webservice to get one page of the job search results
     *
     * @param language
     * @param cityId
     */
    private void getSearchJobList(final String language, final String cityId, final String jobTitle, final String offset, final String jobType) {
        // offset is the number of jobs already listed, sent as a string. Every reply goes to
        // handleJobSearchListresponse, while a network error closes the activity and shows the
        // error text.
        StringRequest postRequest = new StringRequest(Request.Method.POST, CV.WEBSERVICE_URL + CV.METHODNAME_JOB_SEARCH,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("log_tag", "job search list response : " + response);
                        CM.dismissDialog();
                        handleJobSearchListresponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CM.dismissDialog();
                        SearchJobListActivity.this.finish();
                        Toast.makeText(SearchJobListActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(CV.JOB_SEARCH_LAN, language);
                params.put(CV.JOB_SEARCH_JOB_TITLE, jobTitle);
                params.put(CV.JOB_SEARCH_CITY_ID, cityId);
                params.put(CV.JOB_SEARCH_OFFSET,offset);
                params.put(CV.JOB_TYPE,jobType);
                return params;
            }
        };
        RequestQueue queue = CM.getRequestQueue(this);
        queue.add(postRequest);

    }

    private void handleJobSearchListresponse(String response) {
        try {
            // JSONTokener decides the reply's shape: an array is a page of jobs, and an object is
            // a status reply.
            Object json = new JSONTokener(response).nextValue();
            if (json instanceof JSONArray) {
                final JSONArray jArray = new JSONArray(json.toString());
                // A non-null adapter means this reply answers a load-more request, so the last
                // list entry is the null placeholder added in onLoadMore and is removed before new
                // items are appended. For example, 10 jobs plus the placeholder (size 11) drop to
                // 10, and notifyItemRemoved(10) removes the loading row.
                if (mAdapter != null) {
                    jobList.remove(jobList.size() - 1);
                    mAdapter.notifyItemRemoved(jobList.size());
                }

                for (int i = 0; i < jArray.length(); i++) {
                    SearchJobBean jobBean = new SearchJobBean();
                    jobBean.setId(jArray.getJSONObject(i).getString("id"));
                    jobBean.setCompany_name(jArray.getJSONObject(i).getString("company_name"));
                    jobBean.setJob_title(jArray.getJSONObject(i).getString("job_title"));
                    jobBean.setJob_description(jArray.getJSONObject(i).getString("job_description"));
                    jobBean.setJob_image_url(jArray.getJSONObject(i).getString("job_image"));
                    jobList.add(jobBean);
                }
                // An empty array on the first page leaves the adapter unset and installs no
                // listener.
                if (jobList.size() > 0) {
                    // The adapter is built only once. Later pages reuse it and only notify it that
                    // the data changed.
                    if (mAdapter == null) {
                        mAdapter = new SearchJobRecyclerViewAdapter(this, jobList, searchJobListRecyclerView,jobType);
                        searchJobListRecyclerView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                        mAdapter.setLoaded();
                    }

                    /**
                     * This method will get call when Scrolling will reach at end of list.
                     */
                    mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // The listener is replaced after every page, so jArray is always the
                            // latest page. A page shorter than 10 is treated as the last one and
                            // no further request is made. For example, after 10 jobs the offset
                            // sent is "10", and after 20 it is "20".
                            if (jArray.length() >= 10) {
                                // jobList.size() is read before the placeholder is added, so the
                                // offset counts real jobs only.
                                getSearchJobList(BaaraApplication.sharedpreferences.getString(CV.DEVICE_LANGUAGE, ""), cityId, jobTitle, jobList.size()+"",jobType);
                                Log.e("log_tag", "Load More :" + (jobList.size() - 1));
                                //add null , so the adapter will check view_type and show progress bar at bottom
                                jobList.add(null);
                                mAdapter.notifyItemInserted(jobList.size() - 1);
                            }
                        }
                    });
                }
            } else if (json instanceof JSONObject) {
                JSONObject jObj = new JSONObject(json.toString());
                // A "fail" reply after a load-more request also removes the placeholder and
                // detaches the listener, so no further pages are requested.
                if (jObj.getString("success").equalsIgnoreCase("fail")) {
                    if (mAdapter != null) {
                        jobList.remove(jobList.size() - 1);
                        mAdapter.notifyItemRemoved(jobList.size());
                        mAdapter.setOnLoadMoreListener(null);
                    }
                    // With fewer than 10 jobs in total the screen closes and a toast is shown; a
                    // first-page fail, for example, leaves the list at 0. With 10 or more jobs the
                    // list stays on screen.
                    if (jobList.size() < 10) {
                        finish();
                        CM.showToast(SearchJobListActivity.this, jObj.getString(getResources().getString(R.string.no_more_job_found)));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        // Returns true for every item; only Home closes the screen.
        return true;
    }
}
