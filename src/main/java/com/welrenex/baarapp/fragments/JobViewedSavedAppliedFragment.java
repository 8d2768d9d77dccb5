/*
 * Shows a list of jobs for the current user, of the kind named by the string given to newInstance.
 * onCreateView reads that string, shows the spinner and posts it with the saved user id. The
 * response handler hides the spinner and then either fills the list from a JSON array or shows the
 * no-record text when an object reports "fail". On a network error only the spinner is hidden, and
 * a toast shows the error.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welrenex.baarapp.BaaraApplication;
import com.welrenex.baarapp.R;
import com.welrenex.baarapp.adapters.JobViewSavedAppliedRecyclerViewAdapter;
import com.welrenex.baarapp.bean.JobListBean;
import com.welrenex.baarapp.common.CM;
import com.welrenex.baarapp.common.CV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JobViewedSavedAppliedFragment extends Fragment {
    ProgressBar headerProgressBar;
    RecyclerView recyclerView;
    /**
     * Rebuilt from scratch on each non-empty array response.
     */
    ArrayList<JobListBean> jobListArray;
    TextView no_record_found;
    /**
     * List type sent as JOB_APPLY_LIST_TYPE, read from the fragment arguments.
     */
    String serviceParameterName;

    /**
     * Instances must come from here: onCreateView reads the "serviceName" argument without a null
     * check, so a fragment created without arguments fails there.
     */
    public static JobViewedSavedAppliedFragment newInstance(String fragmentName) {
        JobViewedSavedAppliedFragment f = new JobViewedSavedAppliedFragment();


        Bundle b = new Bundle();
        b.putString("serviceName", fragmentName);

        // Set arguments
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        serviceParameterName = this.getArguments().getString("serviceName");
        View mView = inflater.inflate(R.layout.layout_viewed_saved_applied_jobs, container, false);
        no_record_found = (TextView) mView.findViewById(R.id.no_record_found);
        headerProgressBar = (ProgressBar) mView.findViewById(R.id.headerProgressBar);
        recyclerView = (RecyclerView) mView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The list stays hidden and the spinner shown until a response or an error arrives.
        recyclerView.setVisibility(View.GONE);
        headerProgressBar.setVisibility(View.VISIBLE);

        // The request is sent on every view creation, so coming back to the fragment reloads the
        // list.
        getViewSavedAppliedJobs(serviceParameterName);

        return mView;
    }


    private void getViewSavedAppliedJobs(final String serviceParameterName) {

        StringRequest request = new StringRequest(Request.Method.POST,
                CV.WEBSERVICE_URL + CV.JOB_APPLY_VIEW_SAVED_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String dataResposnse) {
                        Log.i("log_tag", CV.JOB_APPLY_VIEW_SAVED_LIST + " : " + dataResposnse);
                        headerProgressBar.setVisibility(View.GONE);
                        // The list is shown as soon as any response arrives, before parsing, so a
                        // body that fails to parse leaves it visible but empty.
                        recyclerView.setVisibility(View.VISIBLE);
                        try {
                            // The body is inspected first: an object carries a status and an array
                            // carries jobs; any other value changes nothing beyond the spinner.
                            Object json = new JSONTokener(dataResposnse).nextValue();
                            if (json instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(dataResposnse);
                                String status = jsonObject.getString("success");
                                // Only "fail" shows the no-record text; any other status leaves an
                                // empty list.
                                if (status.equalsIgnoreCase("fail")) {
                                    no_record_found.setVisibility(View.VISIBLE);
                                }
                            } else if (json instanceof JSONArray) {
                                JSONArray jsonArray = new JSONArray(dataResposnse);
                                // An empty array shows neither jobs nor the no-record text.
                                if (jsonArray.length() > 0) {

                                    // Jobs from an earlier response are dropped, so the new list
                                    // holds only this response.
                                    if (jobListArray != null && jobListArray.size() > 0) {
                                        jobListArray.clear();
                                        jobListArray = null;
                                    }

                                    jobListArray = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JobListBean jobListBean = new JobListBean();
                                        // Each field is trimmed; a row missing any of the five
                                        // keys throws, and the catch below then drops the whole
                                        // response.
                                        jobListBean.setId(jsonArray.getJSONObject(i).getString("id").trim());
                                        jobListBean.setCompany_name(jsonArray.getJSONObject(i).getString("company_name").trim());
                                        jobListBean.setJob_title(jsonArray.getJSONObject(i).getString("job_title").trim());
                                        jobListBean.setJob_description(jsonArray.getJSONObject(i).getString("job_description").trim());
                                        jobListBean.setJob_image_url(jsonArray.getJSONObject(i).getString("job_image").trim());

                                        jobListArray.add(jobListBean);
                                    }
                                    if (jobListArray.size() > 0) {
                                        // A new adapter is set each time, replacing any earlier
                                        // one.
                                        JobViewSavedAppliedRecyclerViewAdapter adapter = new JobViewSavedAppliedRecyclerViewAdapter(getActivity(), jobListArray);
                                        recyclerView.setAdapter(adapter);
                                    } else {
                                        no_record_found.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The list stays hidden after an error, so the toast is the only feedback.
                        headerProgressBar.setVisibility(View.GONE);
                        // The screen may have been left while the request ran.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
        ) {
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                // The user id comes from preferences and is sent as an empty string when none is
                // saved.
                parameters.put(CV.JOB_APPLY_LIST_USER_ID, BaaraApplication.sharedpreferences.getString(CV.USER_ID, ""));
                parameters.put(CV.JOB_APPLY_LIST_TYPE, serviceParameterName);
                return parameters;
            }
        };
        RequestQueue requestQueue = CM.getRequestQueue(getActivity());
        requestQueue.add(request);
    }
}
