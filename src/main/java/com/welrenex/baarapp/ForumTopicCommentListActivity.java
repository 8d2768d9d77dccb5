/*
 * Shows the comments of one forum topic in pages fetched from the server, and posts new comments
 * to that topic. initViews reads the category and parent ids from the launching Intent, sets up a
 * reversed vertical list and requests the first page at offset "0". Each array reply appends beans
 * to forumCommentList, which the adapter shares. The first non-empty reply creates the adapter;
 * later replies refresh it. Each non-empty reply also installs a load-more listener that requests
 * the next page, using the list size as the offset. callCommentWebservice posts the trimmed text
 * from the edit box and inserts the returned comment at index 0.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welrenex.baarapp.adapters.ForumCommentRecyclerViewAdapter;
import com.welrenex.baarapp.bean.ForumCommentBean;
import com.welrenex.baarapp.common.CM;
import com.welrenex.baarapp.common.CV;
import com.welrenex.baarapp.interfaceimpl.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ForumTopicCommentListActivity extends AppCompatActivity implements View.OnClickListener{

    //region variable declaration
    ForumTopicCommentListActivity thisActivity;
    Toolbar toolbar;
    RecyclerView forum_topic_recyclerview;
    ForumCommentRecyclerViewAdapter mAdapter;
    EditText forum_commet_edittext;
    Button btn_send;
    /**
     * Backing list shared with the adapter: each page is appended at the end, a posted comment
     * goes in at index 0, and a null entry sits at the end while a page is pending.
     */
    ArrayList<ForumCommentBean> forumCommentList;
    /**
     * Read from the cat_id and parent_id extras and sent with every list request and every posted
     * comment.
     */
    String forumCategoryId,forumParentId;
    //endregion

    //region onCreate()
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forum_topic_comment_list);
        // Must be assigned before initViews, because initViews builds the layout manager and may
        // start the first request with it.
        thisActivity = this;
        initViews();

        // initViews has already installed the toolbar with setSupportActionBar, so the action bar
        // exists here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.forum_details_string_heading));
    }
    //endregion

    //region initViews()
    private void initViews(){
        //region variable initialization
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        forum_topic_recyclerview=(RecyclerView)findViewById(R.id.forum_topic_recyclerview);
        forum_commet_edittext=(EditText)findViewById(R.id.forum_commet_edittext);
        btn_send=(Button)findViewById(R.id.btn_send);

        setSupportActionBar(toolbar);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(thisActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Reversed layout puts index 0 at the bottom, so entries appended to the end of the list,
        // later pages and the placeholder among them, appear toward the top.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        forum_topic_recyclerview.setLayoutManager(layoutManager);
        btn_send.setOnClickListener(this);
        // Created before any request goes out, so every callback has a list to append to.
        forumCommentList=new ArrayList<ForumCommentBean>();
        //endregion

        //region get data from previous Activity
        Intent getterIntent=getIntent();
        if (getterIntent.hasExtra("cat_id"))
        {
            forumCategoryId=getterIntent.getStringExtra("cat_id");
        }

        if (getterIntent.hasExtra("parent_id"))
        {
            forumParentId=getterIntent.getStringExtra("parent_id");
        }
        //endregion

        if (!forumCategoryId.equalsIgnoreCase("") || forumCategoryId.length()>0){
            if (!forumParentId.equalsIgnoreCase("") || forumParentId.length()>0 ) {
                if (CM.isInternetOn(thisActivity)) {
                    CM.showProgressDialog(thisActivity);
                    // Offset "0" asks for the first page; later pages pass the count of loaded
                    // comments instead.
                    callForumTopicCommentListService(forumCategoryId, forumParentId, "0");
                } else {
                    CM.showToast(thisActivity, getResources().getString(R.string.internet_connection_error));
                }
            }
        }
    }
    //endregion

    //region callForumTopicCommentListService()
    private void callForumTopicCommentListService(final String forumCategoryId, final String forumParentId, final String offset)
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                CV.WEBSERVICE_URL+CV.METHODNAME_FORUM_LIST,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before parsing, so a parse failure still clears
                        // it.
                        CM.dismissDialog();
                        Log.i("log_tag",CV.METHODNAME_FORUM_LIST+" : "+response);
                        try
                        {
                            // nextValue tells an array body, which is a page of comments, from an
                            // object body, which is a status reply.
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONArray)
                            {
                                // Declared final so the load-more listener below can capture this
                                // page and check its size.
                                final JSONArray jArray=new JSONArray(json.toString());

                                // A non-null adapter means this reply answers a load-more call, so
                                // the last entry is the null placeholder. Example: 10 comments
                                // plus the placeholder at index 10; after removal the size is 10,
                                // which is the index reported as removed.
                                if(mAdapter!=null)
                                {
                                    forumCommentList.remove(forumCommentList.size()-1);
                                    mAdapter.notifyItemRemoved(forumCommentList.size());
                                }

                                // A missing key throws and is caught below; beans already added
                                // from this page stay in the list.
                                for (int i=0;i<jArray.length();i++)
                                {
                                    ForumCommentBean bean=new ForumCommentBean();
                                    bean.setId(jArray.getJSONObject(i).getString("id"));
                                    bean.setUser_name(jArray.getJSONObject(i).getString("user_name"));
                                    bean.setUser_profile_photo(jArray.getJSONObject(i).getString("user_profile_photo"));
                                    bean.setForum_topic(jArray.getJSONObject(i).getString("forum_topic"));
                                    bean.setCreate_date(jArray.getJSONObject(i).getString("create_date"));
                                    bean.setCat_id(jArray.getJSONObject(i).getString("cat_id"));
                                    forumCommentList.add(bean);
                                }

                                // An empty first page creates no adapter; posting a comment
                                // creates one later.
                                if (forumCommentList.size()>0)
                                {
                                    if (mAdapter==null)
                                    {
                                        //region forum comment list set adapter
                                        mAdapter=new ForumCommentRecyclerViewAdapter(thisActivity,forumCommentList,forum_topic_recyclerview);
                                        forum_topic_recyclerview.setAdapter(mAdapter);
                                        //endregion
                                    }
                                    else
                                    {
                                        // The whole list is refreshed because a page of any length
                                        // was appended; setLoaded is called on the same adapter
                                        // after every completed page, as the error path also does.
                                        mAdapter.notifyDataSetChanged();
                                        mAdapter.setLoaded();
                                    }

                                    // The listener is replaced on every non-empty reply, so its
                                    // jArray is always the latest page. Example: pages of 10 and
                                    // then 4 comments; after the 4-comment page, onLoadMore sends
                                    // nothing.
                                    mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {

                                        @Override
                                        public void onLoadMore() {
                                            //region fewer than 10 records means no more records to load
                                            if (jArray.length()>=10) {
                                                // The offset is taken before the placeholder is
                                                // added, so it counts only real comments: after
                                                // pages of 10 and 10 it is "20".
                                                callForumTopicCommentListService(forumCategoryId,forumParentId,forumCommentList.size()+"");
                                                Log.e("log_tag", "Load More :" + forumCommentList.size());

                                                // The null entry marks the pending page at the end
                                                // of the list. The next array or "fail" reply,
                                                // or a failed request, removes it.
                                                forumCommentList.add(null);
                                                mAdapter.notifyItemInserted(forumCommentList.size() - 1);
                                            }
                                            //endregion
                                        }
                                    });
                                }
                            }
                            else if (json instanceof JSONObject)
                            {
                                final JSONObject jObj = new JSONObject(json.toString());
                                // A "fail" status removes the pending placeholder and detaches the
                                // load-more listener, so scrolling sends no further page requests.
                                if(jObj.getString("success").equalsIgnoreCase("fail"))
                                {
                                    if(mAdapter!=null)
                                    {
                                        forumCommentList.remove(forumCommentList.size()-1);
                                        mAdapter.notifyItemRemoved(forumCommentList.size());
                                        mAdapter.setOnLoadMoreListener(null);
                                    }

                                    // The message is read from the reply field whose key is held
                                    // in a string resource.
                                    CM.showToast(thisActivity,jObj.getString(getResources().getString(R.string.search_out_latest_jobs_message)));
                                }
                            }
                        }
                        catch(Exception e)
                        {
                            // Parse errors are only logged; the list keeps whatever was added
                            // before the failure.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                 CM.dismissDialog();
                 // A failed later page takes its placeholder away, and scrolling asks for it again.
                 if(mAdapter!=null)
                 {
                     forumCommentList.remove(forumCommentList.size()-1);
                     mAdapter.notifyItemRemoved(forumCommentList.size());
                     mAdapter.setLoaded();
                 }
                 Toast.makeText(thisActivity, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams()
            {
                // Category, parent, offset and language go as POST form fields; language defaults
                // to "" when none is stored.
                Map<String, String> params = new HashMap<String, String>();
                params.put(CV.FORUM_LIST_CAT_ID,forumCategoryId);
                params.put(CV.FORUM_LIST_PARENT_ID, forumParentId);
                params.put(CV.FORUM_LIST_OFFSET, offset);
                params.put(CV.FORUM_LIST_LANG, BaaraApplication.sharedpreferences.getString(CV.DEVICE_LANGUAGE, ""));
                return params;
            }
        };
        RequestQueue requestQueue = CM.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }
    //endregion

    //region onOptionsItemSelected()
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up navigation closes the screen; true is returned for every item, handled or not.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
    //endregion

    //region onClick()
    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {

            //region btn_send
            case R.id.btn_send:
                // Posting requires connectivity; offline, only a toast is shown and the typed text
                // is kept.
                if (CM.isInternetOn(thisActivity)) {
                    callCommentWebservice();
                } else {
                    CM.showToast(thisActivity, getResources().getString(R.string.internet_connection_error));
                }
                break;
            //endregion
        }
    }
    //endregion

    //region callCommentWebservice()
    private void callCommentWebservice()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                CV.WEBSERVICE_URL+CV.METHODNAME_CREATE_FORUM,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        CM.dismissDialog();
                        Log.i("log_tag","get forum comment response : "+response);
                        // The box is cleared as soon as any reply arrives, before parsing, so a
                        // malformed reply still empties it.
                        forum_commet_edittext.setText("");
                        try {
                            ForumCommentBean bean=new ForumCommentBean();
                            JSONObject jObj = new JSONObject(response);
                            bean.setId(jObj.getString("id"));
                            // The author name comes from local preferences; every other field
                            // comes from the reply.
                            bean.setUser_name(BaaraApplication.sharedpreferences.getString(CV.USER_FIRST_NAME, ""));
                            bean.setUser_profile_photo(jObj.getString("user_profile_photo"));
                            bean.setForum_topic(jObj.getString("forum_topic"));
                            bean.setCreate_date(jObj.getString("create_date"));
                            bean.setCat_id(jObj.getString("cat_id"));

                            // Index 0 is the bottom row under the reversed layout, so the new
                            // comment shows as the latest. Scrolling to 0 brings it into view. A
                            // topic whose first page was empty has no adapter yet, so it gets one.
                            forumCommentList.add(0,bean);
                            if (mAdapter==null)
                            {
                                mAdapter=new ForumCommentRecyclerViewAdapter(thisActivity,forumCommentList,forum_topic_recyclerview);
                                forum_topic_recyclerview.setAdapter(mAdapter);
                            }
                            else
                            {
                                mAdapter.notifyItemInserted(0);
                            }
                            forum_topic_recyclerview.scrollToPosition(0);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On a failed post only the dialog is dismissed; the text stays in the box because
                // it is cleared only on a reply.
                CM.dismissDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put(CV.CREATE_FORUM_USER_ID,BaaraApplication.sharedpreferences.getString(CV.USER_ID,""));
                params.put(CV.CREATE_FORUM_CAT_ID,forumCategoryId);
                // Volley reads the box when it builds the request body, and the text is trimmed
                // before sending.
                params.put(CV.CREATE_FORUM_QUE,forum_commet_edittext.getText().toString().trim());
                params.put(CV.CREATE_FORUM_PARENT_ID,forumParentId);

                Log.i("log_tag","create forum :"+params.toString());

                return params;
            }
        };
        RequestQueue requestQueue = CM.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }
    //endregion
}
