/*
 * Lists forum categories fetched from the web service under a banner ad, and opens the forum
 * creation screen from its submit button. onCreateView loads the ad and wires the views; only when
 * online does it show a progress dialog and post the category request. The response and error
 * handlers both dismiss that dialog. A successful response sets a new adapter built from the
 * parsed categories.
 */
package com.welrenex.baarapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welrenex.baarapp.CreateForumActivity;
import com.welrenex.baarapp.R;
import com.welrenex.baarapp.adapters.ForumCategoriesRecyclerViewAdapter;
import com.welrenex.baarapp.bean.ForumCategoryBean;
import com.welrenex.baarapp.common.CM;
import com.welrenex.baarapp.common.CV;

import java.util.ArrayList;

import org.json.JSONArray;

public class ForumFragment extends Fragment implements View.OnClickListener {

    /**
     * Gets an adapter only once a non-empty category array arrives; until then it has a layout
     * manager and nothing to show.
     */
    RecyclerView forum_categoty_recyclerview;
    Button user_new_submission;
    private AdView mAdMobAdView;

    public ForumFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_lunch_forum, container, false);

        mAdMobAdView = (AdView) view.findViewById(R.id.adb);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdMobAdView.loadAd(adRequest);
        iniviews(view);

        if (CM.isInternetOn(getActivity())) {
            CM.showProgressDialog(getActivity());
            getForumCategory();

        } else {
            // Offline, no request is sent and the list stays empty.
            CM.showToast(getActivity(), getResources().getString(R.string.chack_internet_connection));
        }
        return view;
    }

    private void iniviews(View view) {
        forum_categoty_recyclerview = (RecyclerView) view.findViewById(R.id.forum_categoty_recyclerview);
        user_new_submission = (Button) view.findViewById(R.id.user_new_submission);

        forum_categoty_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));

        user_new_submission.setOnClickListener(this);
    }


    /**
     * The POST carries no form parameters because getParams is not overridden. Each call builds a
     * fresh adapter, so calling it again reloads the whole list rather than adding to it.
     */
    public void getForumCategory() {

        StringRequest request = new StringRequest(Request.Method.POST,
                CV.WEBSERVICE_URL + CV.METHODNAME_GET_FORUM_CATEGORY,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String dataResposnse) {
                        CM.dismissDialog();
                        Log.i("log_tag", "get forum category response : " + dataResposnse);


                        try {
                            // The body must be a JSON array; an object or malformed text throws
                            // and is only printed, leaving the screen blank.
                            JSONArray jArray = new JSONArray(dataResposnse.toString());
                            // An empty array sets no adapter, so the screen shows no categories
                            // and no message.
                            if (jArray.length() > 0) {
                                ArrayList<ForumCategoryBean> forumList = new ArrayList<ForumCategoryBean>();
                                for (int i = 0; i < jArray.length(); i++) {
                                    ForumCategoryBean bean = new ForumCategoryBean();
                                    // Each row must carry id, forum_category and
                                    // forum_category_fr; getString throws on a missing key, and
                                    // the catch below then drops the whole response.
                                    bean.setId(jArray.getJSONObject(i).getString("id"));
                                    bean.setForum_category(jArray.getJSONObject(i).getString("forum_category"));
                                    bean.setForum_category_fr(jArray.getJSONObject(i).getString("forum_category_fr"));

                                    forumList.add(bean);
                                }

                                // The new adapter replaces any earlier one on the list.
                                ForumCategoriesRecyclerViewAdapter adapter = new ForumCategoriesRecyclerViewAdapter(getActivity(), forumList);
                                forum_categoty_recyclerview.setAdapter(adapter);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CM.dismissDialog();
                        // The Volley error text is shown as it is, unless the screen was left
                        // while the request ran.
                        if (getActivity() != null) {
                            // The raw Volley error text is what the user sees.
                            Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                        }

                    }
                }
        );
        RequestQueue requestQueue = CM.getRequestQueue(getActivity());
        requestQueue.add(request);
    }

    @Override
    public void onClick(View view) {
        // Only the submit button is registered with this listener.
        if (view.getId() == R.id.user_new_submission) {
            startActivity(new Intent(getActivity(), CreateForumActivity.class));
        }
    }
}
