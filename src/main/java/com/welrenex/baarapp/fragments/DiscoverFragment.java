/*
 * Shows a paged job list fetched from the web service, with a banner ad above it. onCreateView
 * sets up the list and, when online, requests the first page at offset "0". Each response goes to
 * handleJobListresponse, which appends jobs to jobList and builds the adapter on the first page
 * that has jobs. Later pages are requested by the adapter's load-more listener, which posts the
 * next offset and appends a null item as a loading row; the response or error handler removes that
 * row again. A JSON object whose success is "fail" ends paging by clearing the listener.
 */
package com.welrenex.baarapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welrenex.baarapp.BaaraApplication;
import com.welrenex.baarapp.MainActivity;
import com.welrenex.baarapp.R;
import com.welrenex.baarapp.adapters.JobListRecyclerViewAdapter;
import com.welrenex.baarapp.bean.JobListBean;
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

public class DiscoverFragment extends Fragment {

    RecyclerView jobListRecyclerView;
    /**
     * Jobs in display order, plus a trailing null while a later page is loading; the adapter is
     * built on this list, and the fragment notifies it after each change.
     */
    ArrayList<JobListBean> jobList;
    /**
     * Stays null until the first page with jobs arrives; the null checks below use this to tell
     * the first page, which has no placeholder, from later ones.
     */
    JobListRecyclerViewAdapter mAdapter;
    private AdView mAdMobAdView;

    public DiscoverFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_discover, container, false);

        mAdMobAdView = (AdView) view.findViewById(R.id.adb);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdMobAdView.loadAd(adRequest);

        initViews(view);

        if (CM.isInternetOn(getActivity())) {
            CM.showProgressDialog(getActivity());
            // The offset counts jobs already held, so the first page starts at "0".
            getJobList("0");
        } else {
            CM.showToast(getActivity(), getResources().getString(R.string.chack_internet_connection));
        }

        MainActivity.showAd();

        return view;
    }

    private void initViews(View view) {
        jobListRecyclerView = (RecyclerView) view.findViewById(R.id.discover_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        jobListRecyclerView.setLayoutManager(layoutManager);
        jobList = new ArrayList<JobListBean>();
    }

    /**
     * Posts the device language and the offset as form parameters; the success path dismisses the
     * progress dialog and passes the raw body to handleJobListresponse.
     */
    private void getJobList(final String offset) {
        StringRequest request = new StringRequest(Request.Method.POST,
                CV.WEBSERVICE_URL + CV.METHODNAME_JOBLIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String dataResposnse) {
                        Log.i("log_tag", "job list response : " + dataResposnse);
                        CM.dismissDialog();
                        handleJobListresponse(dataResposnse);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CM.dismissDialog();
                        // A failed later page takes its placeholder away, and scrolling asks for it
                        // again.
                        if (mAdapter != null) {
                            jobList.remove(jobList.size() - 1);
                            // After the removal the list size equals the index the placeholder
                            // had; for example, 11 rows with the placeholder at 10 leave size 10,
                            // so position 10 is reported.
                            mAdapter.notifyItemRemoved(jobList.size());
                            mAdapter.setLoaded();
                        }
                        // The screen may have been left while the request ran.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                        }

                    }
                }
        ) {
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                // An unset language is sent as an empty string.
                parameters.put(CV.JOBLIST_LANGUAGE, BaaraApplication.sharedpreferences.getString(CV.DEVICE_LANGUAGE, ""));
                parameters.put(CV.JOBLIST_OFFSET, offset);
                return parameters;
            }
        };

        RequestQueue requestQueue = CM.getRequestQueue(getActivity());
        requestQueue.add(request);
    }

    /**
     * An array is a page of jobs and an object carries a status; JSON errors, including a missing
     * key, are only printed, with no message to the user.
     */
    private void handleJobListresponse(String dataResposnse) {
        try {
            Object json = new JSONTokener(dataResposnse).nextValue();
            if (json instanceof JSONArray) {
                JSONArray jArray = new JSONArray(json.toString());
                // A later page arrives with the loading null still at the end, so it is taken off
                // before the new jobs are appended.
                if (mAdapter != null) {
                    jobList.remove(jobList.size() - 1);
                    mAdapter.notifyItemRemoved(jobList.size());
                }
                for (int i = 0; i < jArray.length(); i++) {
                    JobListBean bean = new JobListBean();
                    bean.setId(jArray.getJSONObject(i).getString("id"));
                    bean.setJob_title(jArray.getJSONObject(i).getString("job_title"));
                    bean.setCompany_name(jArray.getJSONObject(i).getString("company_name"));
                    bean.setJob_description(jArray.getJSONObject(i).getString("job_description"));
                    bean.setJob_image_url(jArray.getJSONObject(i).getString("job_image"));
                    jobList.add(bean);
                }

                // An empty first page leaves mAdapter null and nothing on screen.
                if (jobList.size() > 0) {

                    if (mAdapter == null) {
                        mAdapter = new JobListRecyclerViewAdapter(getActivity(), jobList, jobListRecyclerView);
                        jobListRecyclerView.setAdapter(mAdapter);
                    } else {
                        // With an existing adapter the whole list is redrawn rather than only the
                        // appended range.
                        mAdapter.notifyDataSetChanged();
                        mAdapter.setLoaded();
                    }


                    // The listener is replaced after every page so that it sees that page's size:
                    // a page of 10 or more entries lets scrolling request the next one, while a
                    // shorter page stops paging.
                    mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            //add progress item
                            if (jArray.length() >= 10) {
                                // The request goes out before the null is added, so the offset is
                                // the count of real jobs; after 10 jobs the next offset is "10"
                                // and the placeholder sits at index 10.
                                getJobList(jobList.size() + "");
                                Log.e("log_tag", "Load More :" + (jobList.size() - 1));
                                jobList.add(null);
                                mAdapter.notifyItemInserted(jobList.size() - 1);
                            }
                        }
                    });
                }
            } else if (json instanceof JSONObject) {
                JSONObject jObj = new JSONObject(json.toString());
                String msg = jObj.getString("success");
                if (msg.equalsIgnoreCase("fail")) {
                    if (mAdapter != null) {
                        jobList.remove(jobList.size() - 1);
                        mAdapter.notifyItemRemoved(jobList.size());
                        // Clearing the listener stops further load-more requests.
                        mAdapter.setOnLoadMoreListener(null);
                    }
                    if (getActivity() != null) {
                        // The message is read from the key whose name is the job_list_no_result
                        // string resource.
                        CM.showToast(getActivity(), jObj.getString(getResources().getString(R.string.job_list_no_result)));
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
