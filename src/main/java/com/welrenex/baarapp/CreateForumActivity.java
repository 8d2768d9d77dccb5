/*
 * Screen for posting a new forum question under a chosen category. onCreate loads a banner ad and
 * wires the views; when online, it shows a progress dialog and fetches the category list. The
 * response fills forumList and the spinner in the same order, so a spinner position indexes
 * straight into forumList. Picking an entry stores its id in categoryId. The create button
 * validates the form and posts the user id, question text and categoryId, and the screen closes
 * when the server reports status 1.
 */
package com.welrenex.baarapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welrenex.baarapp.bean.ForumCategoryBean;
import com.welrenex.baarapp.common.CM;
import com.welrenex.baarapp.common.CV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateForumActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    Toolbar toolbar;
    EditText enterQuestionHere;
    Spinner categorySpinner;
    Button createQuestion;
    /**
     * Beans behind the spinner entries, index for index; stays null until a non-empty category
     * response arrives.
     */
    ArrayList<ForumCategoryBean> forumList = null;
    /**
     * Id of the selected category; the empty string means none has been picked, which
     * validateFields treats as not ready.
     */
    String categoryId = "";
    private AdView mAdMobAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_forum);

        mAdMobAdView = (AdView) findViewById(R.id.adView);
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Load ads into Banner Ads
        mAdMobAdView.loadAd(adRequest);



        initViews();


        // Offline, no request is made, so the spinner stays empty and the form can never pass
        // validation.
        if (CM.isInternetOn(CreateForumActivity.this))
        {
            // Whichever listener of the request fires, success or error, dismisses this dialog.
            CM.showProgressDialog(CreateForumActivity.this);
            getForumCategory();

        }else {
            CM.showToast(CreateForumActivity.this, getResources().getString(R.string.msg_no_internet));
        }
    }

    private void initViews()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        enterQuestionHere  = (EditText) findViewById(R.id.enter_question_here);
        categorySpinner  = (Spinner) findViewById(R.id.category_spinner);
        createQuestion  = (Button) findViewById(R.id.create_question);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.header_create_forum));

        categorySpinner.setOnItemSelectedListener(this);
        createQuestion.setOnClickListener(this);
    }

    public void getForumCategory() {
        // There is no getParams override, so this POST carries no form fields. Volley delivers
        // both listeners on the main thread, where the spinner may be touched.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CV.WEBSERVICE_URL + CV.METHODNAME_GET_FORUM_CATEGORY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CM.dismissDialog();
                Log.i("log_tag", "get forum category response : " + response);

                try {
                    JSONArray jArray = new JSONArray(response);
                    // An empty array leaves any earlier list and spinner contents as they were.
                    if(jArray.length() > 0){

                        ForumCategoryBean bean;
                        if(forumList != null)
                        {
                            forumList.clear();
                            forumList = null;
                        }
                        forumList = new ArrayList<ForumCategoryBean>();

                        ArrayList<String> categoryArray = new ArrayList<>();
                        for (int i = 0; i < jArray.length(); i++) {
                            bean = new ForumCategoryBean();
                            bean.setId(jArray.getJSONObject(i).getString("id"));
                            bean.setForum_category(jArray.getJSONObject(i).getString("forum_category"));
                            bean.setForum_category_fr(jArray.getJSONObject(i).getString("forum_category_fr"));

                            // Only a stored language equal to "en", ignoring case, picks the
                            // English label. Any other value, including the empty default when
                            // none is stored, picks forum_category_fr: "EN" gives the English
                            // name, while "fr" or "" gives the French one.
                            if(BaaraApplication.sharedpreferences.getString(CV.DEVICE_LANGUAGE, "").equalsIgnoreCase("en"))
                            {
                                categoryArray.add(jArray.getJSONObject(i).getString("forum_category"));
                            }
                            else{
                                categoryArray.add(jArray.getJSONObject(i).getString("forum_category_fr"));
                            }

                            // Added in the same loop pass as its label, so label i and forumList
                            // element i describe the same category.
                            forumList.add(bean);
                        }

                        // The adapter is set only after the loop, so a parse failure part way
                        // through leaves the spinner's previous adapter in place.
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(CreateForumActivity.this, android.R.layout.simple_spinner_item, categoryArray);
                        categorySpinner.setAdapter(adapter);
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CM.dismissDialog();
                Toast.makeText(CreateForumActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        });
        // Add the request to the RequestQueue.
        RequestQueue requestQueue = CM.getRequestQueue(this);
        requestQueue.add(stringRequest);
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
        // Returning true for every item reports all menu selections as handled here.
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.i("log_tag", "selected position : " + position);
        // The position maps into forumList because both were built in the same order. The spinner
        // also reports its first entry when the adapter is set, so categoryId gets a value before
        // any tap.
        categoryId = forumList.get(position).getId();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.create_question:
                if(validateFields())
                {
                    CallCreateQuestionWebservice();
                }
                break;
        }
    }

    private void CallCreateQuestionWebservice()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CV.WEBSERVICE_URL + CV.METHODNAME_CREATE_FORUM, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("log_tag", CV.METHODNAME_CREATE_FORUM + " : " + response);
                CM.dismissDialog();
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    // getDouble accepts a number or a numeric string, so 1, 1.0 and "1" all count
                    // as success.
                    if(jsonObject.getDouble("status") == 1){
                        // The server's message is shown either way. Only success closes the
                        // screen, so a failed post leaves the typed question in place for another
                        // try.
                        CM.showToast(CreateForumActivity.this, jsonObject.getString("message"));
                        finish();
                    }
                    else {
                        CM.showToast(CreateForumActivity.this, jsonObject.getString("message"));
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CM.dismissDialog();
                Toast.makeText(CreateForumActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls getParams when it builds the request body, so the question text and
                // categoryId are read then rather than when the request was queued.
                Map<String, String>  params = new HashMap<String, String>();
                // Falls back to the empty string when no user id is stored.
                params.put(CV.CREATE_FORUM_USER_ID, BaaraApplication.sharedpreferences.getString(CV.USER_ID, ""));
                params.put(CV.CREATE_FORUM_QUE, enterQuestionHere.getText().toString());
                params.put(CV.CREATE_FORUM_CAT_ID, categoryId);

                return params;
            }
        };
        // Add the request to the RequestQueue.
        RequestQueue requestQueue = CM.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    private boolean validateFields()
    {
        // Stays false unless the question has text and a category is chosen.
        boolean flag = false;

        // Any non-empty text passes, including text made only of spaces.
        if(enterQuestionHere.getText().toString().length() > 0)
        {
            // A question with no category returns false without showing any message.
            if(! categoryId.equalsIgnoreCase(""))
            {
                flag = true;
            }
        }
        else {
            CM.showToast(CreateForumActivity.this , getResources().getString(R.string.txt_forum_enter_que));
        }

        return flag;
    }
}
