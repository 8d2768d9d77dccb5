/*
 * Screen showing one forum category's questions as a paged, scrolling list. onCreate takes the
 * category id and title from the Intent and requests the first page at offset 0. Each array
 * response appends ForumBean rows to forumList, which the adapter shares. When the adapter asks
 * for more, the next page is requested at an offset equal to the rows loaded so far, and a null
 * entry is appended as a loading row. The array, fail and network-error paths each remove that
 * entry first, and a JSON object whose success field is fail ends paging.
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
import com.welrenex.baarapp.adapters.ForumRecyclerViewAdapter;
import com.welrenex.baarapp.bean.ForumBean;
import com.welrenex.baarapp.common.CM;
import com.welrenex.baarapp.common.CV;
import com.welrenex.baarapp.interfaceimpl.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ForumQuestionsList extends AppCompatActivity{
    Toolbar toolbar;
    RecyclerView forum_recyclerview;
    /**
     * Same object as this, kept so the anonymous listeners can pass the activity as a Context.
     */
    ForumQuestionsList thisActivity;
    /**
     * Shared with the adapter; while a later page is loading, its last element is a null
     * placeholder.
     */
    ArrayList<ForumBean> forumList;
    /**
     * Null until the first non-empty page arrives. Once it is set, every later response belongs to
     * a load-more request, so the callbacks take a non-null adapter as proof that a placeholder
     * sits at the end of forumList.
     */
    ForumRecyclerViewAdapter mAdapter;
    String forumCategoryId;

    private AdView mAdMobAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_questions_list);
        thisActivity = ForumQuestionsList.this;

        mAdMobAdView = (AdView) findViewById(R.id.adView);
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Load ads into Banner Ads
        mAdMobAdView.loadAd(adRequest);


        initViews();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // Without a category id no request is made and the list stays empty.
        if(intent.hasExtra(CV.INTENT_FORUM_CATEGORY_ID))
        {
            forumCategoryId = intent.getStringExtra(CV.INTENT_FORUM_CATEGORY_ID);

            if(CM.isInternetOn(thisActivity)) {
                CM.showProgressDialog(thisActivity);
                callForumListService(forumCategoryId, "0");
            }else {
                CM.showToast(ForumQuestionsList.this, getResources().getString(R.string.msg_no_internet));
            }
        }

        if(intent.hasExtra(CV.INTENT_FORUM_NAME))
        {
            getSupportActionBar().setTitle(intent.getStringExtra(CV.INTENT_FORUM_NAME));
        }
    }

    private void initViews()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        forum_recyclerview = (RecyclerView) findViewById(R.id.forum_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(thisActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        forum_recyclerview.setLayoutManager(layoutManager);

        setSupportActionBar(toolbar);

        forumList = new ArrayList<ForumBean>();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    private void callForumListService(final String catId , final String offset) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CV.WEBSERVICE_URL + CV.METHODNAME_FORUM_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("log_tag", CV.METHODNAME_FORUM_LIST + " : " + response);
                CM.dismissDialog();
                try{
                    // nextValue parses the body as whatever JSON value it starts with, so one
                    // endpoint can return either an array of rows or an object carrying a status.
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONArray) {
                        final JSONArray jArray = new JSONArray(json.toString());
                        ForumBean bean;

                        if(mAdapter != null) {
                            // remove progress item
                            forumList.remove(forumList.size() - 1);
                            // With 10 rows plus the placeholder, size is 11 and the null at index
                            // 10 is removed. The new size, 10, is exactly the position that
                            // vanished.
                            mAdapter.notifyItemRemoved(forumList.size());
                        }

                        for (int i = 0; i < jArray.length(); i++) {
                            bean = new ForumBean();
                            bean.setId(jArray.getJSONObject(i).getString("id"));
                            bean.setUser_name(jArray.getJSONObject(i).getString("user_name"));
                            bean.setForum_topic(jArray.getJSONObject(i).getString("forum_topic"));
                            bean.setCat_id(jArray.getJSONObject(i).getString("cat_id"));
                            bean.setParent_id(jArray.getJSONObject(i).getString("parent_id"));
                            bean.setCreate_date(jArray.getJSONObject(i).getString("create_date"));
                            bean.setSub_total(jArray.getJSONObject(i).getString("sub_total"));
                            bean.setUser_profile_photo(jArray.getJSONObject(i).getString("user_profile_photo"));

                            forumList.add(bean);
                        }
                        // An empty first page creates no adapter, so no scroll callback can ever
                        // request more.
                        if(forumList.size() > 0) {

                            if (mAdapter == null) {
                                mAdapter = new ForumRecyclerViewAdapter(thisActivity, forumList, forum_recyclerview);
                                forum_recyclerview.setAdapter(mAdapter);
                            } else {
                                // Calling setLoaded after the refresh lets the adapter report the
                                // next scroll to the end again.
                                mAdapter.notifyDataSetChanged();
                                mAdapter.setLoaded();
                            }

                            // The listener is replaced after each page so that it captures that
                            // page's jArray. A page of fewer than 10 rows counts as the last:
                            // after a 7-row page, later scrolls do nothing.
                            mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    if (jArray.length() >= 10) {
                                        // The offset is the row count taken before the placeholder
                                        // is added, e.g. "20" after two full pages. The request is
                                        // queued first, but its response is delivered later on the
                                        // main thread, after the null below is already in the
                                        // list.
                                        callForumListService(catId, forumList.size() + "");

                                        Log.e("log_tag", "Load More :" + (forumList.size() - 1));
                                        forumList.add(null);
                                        mAdapter.notifyItemInserted(forumList.size() - 1);
                                    }
                                }
                            });
                        }
                    }else if (json instanceof JSONObject) {
                        JSONObject jObj = new JSONObject(json.toString());
                        // On fail, the placeholder goes and the load-more listener is cleared, so
                        // scrolling stops asking for pages.
                        if(jObj.getString("success").equalsIgnoreCase("fail")) {
                            if(mAdapter != null) {
                                // remove progress item
                                forumList.remove(forumList.size() - 1);
                                mAdapter.notifyItemRemoved(forumList.size());
                                mAdapter.setOnLoadMoreListener(null);
                            }
                            // The message is read under the key whose name is the msg_server_error
                            // string. If the object lacks that key, getString throws and the catch
                            // below takes it, so no toast appears.
                            CM.showToast(thisActivity, jObj.getString(getResources().getString(R.string.msg_server_error)));
                        }
                    }
                }catch (Exception e) {
                    // Parse errors are only printed; the progress dialog was already dismissed at
                    // the top of the listener.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissing matters for the first page, whose progress dialog was opened in
                // onCreate; later pages open none.
                CM.dismissDialog();
                // A failed later page takes its placeholder away, and scrolling asks for it again.
                if(mAdapter != null) {
                    forumList.remove(forumList.size() - 1);
                    mAdapter.notifyItemRemoved(forumList.size());
                    mAdapter.setLoaded();
                }
                Toast.makeText(ForumQuestionsList.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams()
            {
                // Sent as POST form fields: the category id, the offset as a string, and the
                // stored language, which is empty when none is stored.
                Map<String, String>  params = new HashMap<String, String>();
                params.put(CV.FORUM_LIST_CAT_ID, catId);
                params.put(CV.FORUM_LIST_OFFSET, offset);
                params.put(CV.FORUM_LIST_LANG, BaaraApplication.sharedpreferences.getString(CV.DEVICE_LANGUAGE,""));

                return params;
            }
        };
        // Add the request to the RequestQueue.
        RequestQueue requestQueue = CM.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

}
