/*
 * Shows one job fetched from a web service by id, and routes the apply, full-detail and save
 * actions according to the user type stored in shared preferences. onCreate reads the intent
 * extras, starts the detail request, and picks which buttons and contact rows are visible from the
 * JobType extra. The detail response fills the views, keeps the image URL and raw description in
 * fields, then sends a "view" action. Free users who tap apply or full detail go to
 * getSubscriptionPlan. That method either reports a zero-price plan directly through
 * callUserPaymentWebservice or hands the plan list to SubscriptionPlans. Lifecycle events are
 * forwarded to Chartboost, and the PayPal service is stopped on destroy.
 */
package com.welrenex.baarapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.InterstitialAd;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.welrenex.baarapp.bean.SubscriptionPlanBean;
import com.welrenex.baarapp.common.CM;
import com.welrenex.baarapp.common.CV;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The activity is its own click listener for the three action buttons, so onClick tells them apart
 * by view id instead of using one listener per button.
 */
public class JobDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /*-------job detail ------*/

    TextView job_description_company_name, job_description_company_address, job_description_company_email,
            job_description_company_contact_no, job_description_contact_po_box_no, job_description_type_of_job,
            job_description_contract_type, job_description_publication_date, job_description_country_name,
            job_description_city_name, job_description_job_title, job_description_job_category,
            job_description, job_description_job_expiry;
    /**
     * All three buttons are hidden for job types "2" and "3". Apply and save are also hidden once
     * callViewJobService gets back either the success or the fail code for that action.
     */
    Button apply_job_button, view_full_detail, save_job_button;
    ImageView job_profile_background_image;
    /**
     * jobId is set only when the intent carries a JobId extra. Otherwise it stays null, no detail
     * request runs, and later view, apply and save calls still send that null.
     */
    String jobId, jobType;
    Toolbar toolbar;

    /**
     * When true, leaving through the toolbar home button or back press starts MainActivity before
     * this screen finishes.
     */
    boolean isFromNotification;

    /*----- pop up layout ids----*/

    LinearLayout job_detail_company_address_layout, company_email_ll, job_detail_company_name_layout,
            job_description_company_contact_no_ll, job_description_contact_po_box_no_ll, job_description_city_name_ll;


    /**
     * Starts empty so shareJobs falls back to a text-only share. It is set from the imageUrl
     * extra, then replaced by job_image from the detail response when that value is non-empty.
     */
    String image_url = "";
    // Picasso holds a target only weakly, so the share target is kept here until it is called.
    Target shareTarget;

    InterstitialAd mAdMobInterstitialAd;


    /*--- subscription plans-----*/

    String plan_id, plan_duration, plan_price, plan_name;

    /*
        * Initialize paypal enviroment
        */

    private static PayPalConfiguration config = new PayPalConfiguration()
            .environment(PayPalConfiguration.ENVIRONMENT_LIVE)
            .clientId(CV.PAYPAL_CLIENT_ID);


    /**
     * Order matters here. The layout must be inflated before initViews can find views. initViews
     * must run before the action-bar calls, because it installs the toolbar. The JobType branch
     * runs after both, because it overrides the default GONE visibilities set in initViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //----------------------------call ads-----------------------------------------------------------

        mAdMobInterstitialAd = new InterstitialAd(JobDetailActivity.this);
        mAdMobInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        tm.getDeviceId();


        // findViewById in initViews returns views only from the layout inflated here, so this call
        // must come first.
        setContentView(R.layout.job_detail_layout);

        initViews();

        // getSupportActionBar is non-null here only because initViews already passed the toolbar
        // to setSupportActionBar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.job_detail));

        Intent intent = getIntent();

        // Without a JobId extra no request is made and the views keep their layout contents. When
        // offline, only a toast appears and the detail is never fetched on this screen.
        if (intent.hasExtra("JobId")) {
            jobId = intent.getStringExtra("JobId");
            Log.i("log_tag", "received in job detail page Job id : " + jobId);

            if (!CM.isInternetOn(JobDetailActivity.this)) {
                CM.showToast(JobDetailActivity.this, getResources().getString(R.string.no_internet_connection));
            } else {
                // The dialog opened here is closed by CM.dismissDialog in both the success and the
                // error listener of getJobDetailSerivce.
                CM.showProgressDialog(JobDetailActivity.this);
                getJobDetailSerivce(jobId);
            }
        }



        if (intent.hasExtra("JobType")) {
            jobType = intent.getStringExtra("JobType");

            // Types "2" and "3" hide all three buttons and reveal both the value TextViews and the
            // row layouts that initViews hid. Any other type, e.g. "1", or a missing JobType
            // extra, keeps those rows hidden. It also clamps the description to two lines ending
            // in an ellipsis.
            if (jobType.equalsIgnoreCase("2") || jobType.equalsIgnoreCase("3")) {
                apply_job_button.setVisibility(View.GONE);
                view_full_detail.setVisibility(View.GONE);
                save_job_button.setVisibility(View.GONE);
                job_description_company_email.setVisibility(View.VISIBLE);
                job_description_company_contact_no.setVisibility(View.VISIBLE);
                job_description_contact_po_box_no.setVisibility(View.VISIBLE);
                job_description_city_name.setVisibility(View.VISIBLE);

                company_email_ll.setVisibility(View.VISIBLE);
                job_description_company_contact_no_ll.setVisibility(View.VISIBLE);
                job_description_contact_po_box_no_ll.setVisibility(View.VISIBLE);
                job_description_city_name_ll.setVisibility(View.VISIBLE);
                job_detail_company_address_layout.setVisibility(View.VISIBLE);
                job_detail_company_name_layout.setVisibility(View.VISIBLE);
            } else {
                job_description.setMaxLines(2);
                job_description.setEllipsize(TextUtils.TruncateAt.END);
            }
        } else {
            job_description.setMaxLines(2);
            job_description.setEllipsize(TextUtils.TruncateAt.END);
        }


        // hasExtra plus a false default means a missing extra leaves the field at its initial
        // false.
        if (intent.hasExtra("isFromNotification")) {
            isFromNotification = intent.getBooleanExtra("isFromNotification", false);
        }

        // The intent's image shows at once. The detail response may later replace both the picture
        // and image_url with its own job_image.
        if (intent.hasExtra("imageUrl")) {
            if (!intent.getStringExtra("imageUrl").isEmpty()) {
                image_url = intent.getStringExtra("imageUrl");
                Picasso.with(JobDetailActivity.this).load(intent.getStringExtra("imageUrl"))
                        .placeholder(R.drawable.default_profile)
                        .into(job_profile_background_image);
            } else {
                job_profile_background_image.setImageResource(R.drawable.default_profile);
            }
        } else {
            job_profile_background_image.setImageResource(R.drawable.default_profile);
        }


    }

    /**
     * Looks up every view, registers the button click listener and installs the toolbar as the
     * action bar. It then sets the default state in which the email, phone, PO box, city, address
     * and company-name rows are hidden.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        job_description_company_name = (TextView) findViewById(R.id.job_description_company_name);
        job_description_company_address = (TextView) findViewById(R.id.job_description_company_address);
        job_description_company_email = (TextView) findViewById(R.id.job_description_company_email);
        job_description_company_contact_no = (TextView) findViewById(R.id.job_description_company_contact_no);
        job_description_contact_po_box_no = (TextView) findViewById(R.id.job_description_contact_po_box_no);
        job_description_type_of_job = (TextView) findViewById(R.id.job_description_type_of_job);
        job_description_job_expiry = (TextView) findViewById(R.id.job_description_job_expiry);
        job_description_contract_type = (TextView) findViewById(R.id.job_description_contract_type);
        job_description_publication_date = (TextView) findViewById(R.id.job_description_publication_date);
        job_description_country_name = (TextView) findViewById(R.id.job_description_country_name);
        job_description_city_name = (TextView) findViewById(R.id.job_description_city_name);
        job_description_job_title = (TextView) findViewById(R.id.job_description_job_title);
        job_description_job_category = (TextView) findViewById(R.id.job_description_job_category);


        /*----- job detail two layouts -----*/

        job_detail_company_address_layout = (LinearLayout) findViewById(R.id.job_detail_company_address_layout);
        job_description = (TextView) findViewById(R.id.job_description);

        /*--------- Goneable  textviews -----*/

        company_email_ll = (LinearLayout) findViewById(R.id.company_email_ll);
        job_detail_company_name_layout = (LinearLayout) findViewById(R.id.job_detail_company_name_layout);
        job_description_company_contact_no_ll = (LinearLayout) findViewById(R.id.job_description_company_contact_no_ll);
        job_description_contact_po_box_no_ll = (LinearLayout) findViewById(R.id.job_description_contact_po_box_no_ll);
        job_description_city_name_ll = (LinearLayout) findViewById(R.id.job_description_city_name_ll);


        /*-----job profie button and buttons ----*/

        apply_job_button = (Button) findViewById(R.id.apply_job_button);
        view_full_detail = (Button) findViewById(R.id.view_full_detail);
        save_job_button = (Button) findViewById(R.id.save_job_button);

        job_profile_background_image = (ImageView) findViewById(R.id.job_profile_background_image);


        apply_job_button.setOnClickListener(this);
        view_full_detail.setOnClickListener(this);
        save_job_button.setOnClickListener(this);
        setSupportActionBar(toolbar);


        /*-----hiding and showing goneable textviews  ----*/

        view_full_detail.setText(getResources().getString(R.string.job_apply_type_view));

        // A row stays invisible unless both its value TextView and its enclosing LinearLayout are
        // made visible again, which onCreate does for job types 2 and 3.
        job_description_company_email.setVisibility(View.GONE);
        job_description_company_contact_no.setVisibility(View.GONE);
        job_description_contact_po_box_no.setVisibility(View.GONE);
        job_description_city_name.setVisibility(View.GONE);

        company_email_ll.setVisibility(View.GONE);
        job_description_company_contact_no_ll.setVisibility(View.GONE);
        job_description_contact_po_box_no_ll.setVisibility(View.GONE);
        job_description_city_name_ll.setVisibility(View.GONE);

        job_detail_company_address_layout.setVisibility(View.GONE);
        job_detail_company_name_layout.setVisibility(View.GONE);
    }


    /**
     * Holds the description exactly as the server sent it, before HTML parsing, so
     * callIntentViewJob can forward the markup. It stays null until the detail response arrives,
     * and it is "N.A" when the field is JSON null.
     */
    String job_description_webservice_detail;

    /*---callJobDetailservice-----*/

    void getJobDetailSerivce(final String id) {
        // Volley sends the map from getParams as the form-encoded body of this POST, carrying only
        // the job id under CV.JOB_ID.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                CV.WEBSERVICE_URL + CV.METHODNAME_JOBDETAIL,
                new Response.Listener<String>() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onResponse(String response) {
                        // The dialog is closed before parsing, so a malformed response still
                        // removes it.
                        CM.dismissDialog();
                        try {
                            Log.i("log_tag", "Job detail response : " + response);
                            JSONObject jObj = new JSONObject(response);
                            // For company name, address and email, both JSON null and a value that
                            // is blank after trimming become "N.A.". The fields below check only
                            // JSON null, so an empty string shows as empty text.
                            job_description_company_name.setText(!jObj.isNull("company_name") && !jObj.getString("company_name").trim().equalsIgnoreCase("") ? jObj.getString("company_name") : "N.A.");
                            job_description_company_address.setText(!jObj.isNull("company_address") && !jObj.getString("company_address").trim().equalsIgnoreCase("") ? jObj.getString("company_address") : "N.A.");
                            job_description_company_email.setText(!jObj.isNull("contact_email") && !jObj.getString("contact_email").trim().equalsIgnoreCase("") ? jObj.getString("contact_email") : "N.A.");
                            job_description_company_contact_no.setText(jObj.isNull("contact_tel_no") ? "N.A." : jObj.getString("contact_tel_no"));
                            job_description_contact_po_box_no.setText(jObj.isNull("contact_po_box") ? "N.A." : jObj.getString("contact_po_box"));
                            job_description_type_of_job.setText(jObj.isNull("type_of_job") ? "N.A." : jObj.getString("type_of_job"));
                            job_description_contract_type.setText(jObj.isNull("contract_type") ? "N.A." : jObj.getString("contract_type"));
                            // The date goes through CM.changeDateFormate with CV.dateFormate1 and
                            // CV.dateFormate2 only when it is not JSON null. The expiry date below
                            // follows the same rule.
                            job_description_publication_date.setText(jObj.isNull("publication_date") ? "N.A." : CM.changeDateFormate(jObj.getString("publication_date"), CV.dateFormate1, CV.dateFormate2));
                            job_description_country_name.setText(jObj.isNull("country_name") ? "N.A" : jObj.getString("country_name"));
                            job_description_city_name.setText(jObj.isNull("city_name") ? "N.A" : jObj.getString("city_name"));
                            job_description_job_title.setText(jObj.isNull("job_title") ? "N.A" : jObj.getString("job_title"));
                            job_description_job_category.setText(jObj.isNull("job_category") ? "N.A" : jObj.getString("job_category"));
                            // The raw string is kept before the views below parse it as HTML,
                            // because the parsed text loses the markup that the full-detail screen
                            // receives.
                            job_description_webservice_detail = jObj.isNull("job_description") ? "N.A" : jObj.getString("job_description");

                            // The one-argument fromHtml uses legacy mode itself, so both branches
                            // parse alike. The check only picks the non-deprecated call on API 24
                            // and above.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                job_description.setText(jObj.isNull("job_description") ? "N.A" : Html.fromHtml(jObj.getString("job_description"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                job_description.setText(jObj.isNull("job_description") ? "N.A" : Html.fromHtml(jObj.getString("job_description")));
                            }
                            job_description_job_expiry.setText(jObj.isNull("expire_date") ? "N.A." : CM.changeDateFormate(jObj.getString("expire_date"), CV.dateFormate1, CV.dateFormate2));
                            // A missing job_image key throws into the catch below. By then every
                            // text view above is already filled, and the image keeps whatever
                            // onCreate set.
                            if (!jObj.getString("job_image").isEmpty()) {
                                image_url = jObj.getString("job_image");
                                Picasso.with(JobDetailActivity.this).load(jObj.getString("job_image"))
                                        .placeholder(R.drawable.default_profile)
                                        .into(job_profile_background_image);
                            } else {
                                job_profile_background_image.setImageResource(R.drawable.default_profile);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after the try even when parsing failed, so every successful
                        // response sends a "view" action. No progress dialog is opened for it, and
                        // callViewJobService shows no message toast for "view".
                        if (CM.isInternetOn(JobDetailActivity.this)) {
                            callViewJobService("view");
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error the dialog is closed and the views keep
                        // their layout contents, with no retry.
                        CM.dismissDialog();
                    }

                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(CV.JOB_ID, id);
                return params;
            }

        };

        // The request runs asynchronously. The listeners above are called later, on the main
        // thread, when it completes.
        RequestQueue requestQueue = CM.getRequestQueue(JobDetailActivity.this);
        requestQueue.add(stringRequest);

    }


    /*-------convertHtml to string------------*/

    @SuppressWarnings("depreciation")
    public static Spanned fromHtml(String html) {
        Spanned result;
        // Picks the API 24 call on newer devices and the deprecated one-argument form below it,
        // returning the styled text built from the HTML.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d(">>>>>>>>", "fromHtml: " + html);
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }




    @Override
    public void onClick(View v) {
        // The user type is read from shared preferences on every tap. Only "paid" and "free",
        // compared case-insensitively, do anything. Any other value, including the empty default
        // when unset, makes apply and full detail silent no-ops.
        if (v.getId() == R.id.apply_job_button) {
            if ((BaaraApplication.sharedpreferences.getString(CV.USER_TYPE, "")).equalsIgnoreCase("paid")) {
                if (!CM.isInternetOn(JobDetailActivity.this)) {
                    CM.showToast(JobDetailActivity.this, getResources().getString(R.string.no_internet_connection));
                } else {
                    CM.showProgressDialog(JobDetailActivity.this);
                    // Paid users apply directly. The dialog is closed in either listener of
                    // callViewJobService.
                    callViewJobService("apply");
                }
            } else if ((BaaraApplication.sharedpreferences.getString(CV.USER_TYPE, "")).equalsIgnoreCase("free")) {
                if (!CM.isInternetOn(JobDetailActivity.this)) {
                    CM.showToast(JobDetailActivity.this, getResources().getString(R.string.no_internet_connection));
                } else {
                    CM.showProgressDialog(JobDetailActivity.this);
                    // Free users are routed to plan purchase instead of applying.
                    getSubscriptionPlan();
                }
            }
        } else if (v.getId() == R.id.view_full_detail) {
            if ((BaaraApplication.sharedpreferences.getString(CV.USER_TYPE, "")).equalsIgnoreCase("paid")) {
                // No network check is needed because callIntentViewJob only starts an activity
                // with values already on screen.
                callIntentViewJob();
            } else if ((BaaraApplication.sharedpreferences.getString(CV.USER_TYPE, "")).equalsIgnoreCase("free")) {
                if (!CM.isInternetOn(JobDetailActivity.this)) {
                    CM.showToast(JobDetailActivity.this, getResources().getString(R.string.no_internet_connection));
                } else {
                    CM.showProgressDialog(JobDetailActivity.this);
                    getSubscriptionPlan();
                }
            }

        } else if (v.getId() == R.id.save_job_button) {
            // Saving is allowed for any user type, with no check of the stored type.
            if (!CM.isInternetOn(JobDetailActivity.this)) {
                CM.showToast(JobDetailActivity.this, getResources().getString(R.string.no_internet_connection));
            } else {
                CM.showProgressDialog(JobDetailActivity.this);
                callViewJobService("save");
            }
        }
    }


    /*------get subscription plan from webservice -------*/

    private void getSubscriptionPlan() {
        // Fetches the plan list for the stored device language. The dialog opened in onClick is
        // closed first in both listeners.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CV.WEBSERVICE_URL + CV.SUBSCRIPTION_PLAN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("log_tag", CV.SUBSCRIPTION_PLAN + " : " + response);
                        CM.dismissDialog();
                        if (response != null) {
                            try {
                                // JSONTokener looks at the first value so that a JSON object
                                // response, or a plain string, is skipped silently. Only an array
                                // is handled, and it is then parsed again from the raw text.
                                Object json = new JSONTokener(response).nextValue();
                                if (json instanceof JSONArray) {
                                    JSONArray jsonArray = new JSONArray(response);

                                    ArrayList<SubscriptionPlanBean> subscriptionPlansArray = new ArrayList<SubscriptionPlanBean>();

                                    // An empty array leaves the plan fields untouched and does
                                    // nothing more, so the tap has no visible result beyond the
                                    // closed dialog.
                                    if (jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            SubscriptionPlanBean bean = new SubscriptionPlanBean();
                                            bean.setId(jsonObject.getString("id"));
                                            bean.setPlanName(jsonObject.getString("subscription_plan"));
                                            bean.setDuration(jsonObject.getString("duration"));
                                            bean.setPrice(jsonObject.getString("price"));

                                            // Each pass overwrites the plan fields, so after the
                                            // loop they describe the last plan in the array. For
                                            // plans priced "10" then "0", plan_price ends as "0"
                                            // and the free branch below is taken.
                                            plan_price = bean.getPrice();
                                            plan_name = bean.getPlanName();
                                            plan_id = bean.getId();
                                            plan_duration = bean.getDuration();

                                            // A missing price_cfa key throws after the plan fields
                                            // were already overwritten for this entry.
                                            bean.setPrice_cfa(jsonObject.getString("price_cfa"));
                                            subscriptionPlansArray.add(bean);
                                        }

                                        // The price string is compared with "0" literally, so
                                        // "0.00" counts as paid and opens SubscriptionPlans. A
                                        // zero price starts the PayPal service with the live
                                        // configuration, then reports the plan with an empty token
                                        // and no payment step.
                                        if (plan_price.equalsIgnoreCase("0")) {
                                            // Initialize PayPal from here ...
                                            Intent intent_p = new Intent(JobDetailActivity.this, PayPalService.class);

                                            // The service receives the static configuration built
                                            // from CV.PAYPAL_CLIENT_ID for the live environment.
                                            intent_p.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);

                                            startService(intent_p);

                                            if (CM.isInternetOn(JobDetailActivity.this)) {
                                                callUserPaymentWebservice("paypal", "");
                                            }
                                        } else {
                                            // Paid plans hand the raw response text and jobId to
                                            // SubscriptionPlans, which receives the whole array
                                            // rather than the chosen plan fields.
                                            Intent intent = new Intent(JobDetailActivity.this, SubscriptionPlans.class);
                                            intent.putExtra("jobId", jobId);
                                            intent.putExtra("subscription_plans", response);
                                            startActivity(intent);
                                        }


                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CM.dismissDialog();
                        // The error text shown is VolleyError's toString, not a translated
                        // message.
                        Toast.makeText(JobDetailActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The language value sent is the stored device language, or an empty string when
                // none is stored.
                params.put(CV.JOBLIST_LANGUAGE, BaaraApplication.sharedpreferences.getString(CV.DEVICE_LANGUAGE, ""));

                return params;
            }


        };

        RequestQueue requestQueue = CM.getRequestQueue(JobDetailActivity.this);
        requestQueue.add(stringRequest);

    }
 /*-----call the  view apply service -----*/

    private void callViewJobService(final String applyType) {
        // Sends one of "view", "apply" or "save" together with user id, jobId and language. For
        // "view" no buttons change. For apply or save, both the success and the fail code hide the
        // matching button, so that action cannot be repeated on this screen.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CV.WEBSERVICE_URL + CV.JOB_VIEW_APPLY,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("log_tag", CV.JOB_VIEW_APPLY + " : " + response);
                        // Dismissal runs for every action, including the background "view" call
                        // started after the detail load.
                        CM.dismissDialog();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // The key name of the flag comes from the R.string.success resource.
                            // Its value is compared as a double with CV.LOGIN_RESPONSE_SUCCESS and
                            // CV.LOGIN_RESPONSE_FAIL; any other value leaves the buttons
                            // unchanged.
                            if (jObj.getDouble(getResources().getString(R.string.success)) == CV.LOGIN_RESPONSE_SUCCESS) {
                                if (applyType.equalsIgnoreCase("apply")) {
                                    apply_job_button.setVisibility(View.GONE);
                                } else if (applyType.equalsIgnoreCase("save")) {
                                    save_job_button.setVisibility(View.GONE);
                                }
                            } else if (jObj.getDouble(getResources().getString(R.string.success)) == CV.LOGIN_RESPONSE_FAIL) {

                                if (applyType.equalsIgnoreCase("apply")) {
                                    apply_job_button.setVisibility(View.GONE);
                                } else if (applyType.equalsIgnoreCase("save")) {
                                    save_job_button.setVisibility(View.GONE);
                                }
                            }
                            // Apply and save show the server's message. A missing message key
                            // throws into the catch after the button visibility was already
                            // changed.
                            if (!applyType.equalsIgnoreCase("view")) {
                                CM.showToast(JobDetailActivity.this, jObj.getString("message"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },


                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The background "view" call also reaches this listener, so a network
                        // error after loading the detail shows a toast even though the user tapped
                        // nothing.
                        CM.dismissDialog();
                        Toast.makeText(JobDetailActivity.this, error.toString(), Toast.LENGTH_LONG).show();

                    }

                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // The user id goes under CV.UPDATE_GCM_USER_ID and the job under CV.JOB_ID_2, not
                // the CV.JOB_ID key used by the detail request.
                Map<String, String> params = new HashMap<String, String>();
                params.put(CV.UPDATE_GCM_USER_ID, BaaraApplication.sharedpreferences.getString(CV.USER_ID, ""));
                params.put(CV.JOB_ID_2, jobId);
                params.put(CV.TYPE, applyType);
                params.put(CV.JOBLIST_LANGUAGE, BaaraApplication.sharedpreferences.getString(CV.DEVICE_LANGUAGE, ""));

                return params;

            }

        };

        RequestQueue requestQueue = CM.getRequestQueue(JobDetailActivity.this);
        requestQueue.add(stringRequest);

    }


    /*-----Intent job full detail for paid user -------*/

    private void callIntentViewJob() {
        // Forwards what the TextViews currently show. If the detail request failed or has not
        // finished, placeholders such as "N.A." or layout defaults are passed on.
        Intent intent = new Intent(JobDetailActivity.this, JobFullDetailForPaidUser.class);
        intent.putExtra("job_id", jobId);
        intent.putExtra("company_name", job_description_company_name.getText().toString());
        intent.putExtra("company_address", job_description_company_address.getText().toString());
        intent.putExtra("contact_email", job_description_company_email.getText().toString());
        intent.putExtra("contact_tel_no", job_description_company_contact_no.getText().toString());
        intent.putExtra("contact_po_box", job_description_contact_po_box_no.getText().toString());
        intent.putExtra("type_of_job", job_description_type_of_job.getText().toString());
        intent.putExtra("contract_type", job_description_contract_type.getText().toString());
        intent.putExtra("publication_date", job_description_publication_date.getText().toString());
        intent.putExtra("country_name", job_description_country_name.getText().toString());
        intent.putExtra("city_name", job_description_city_name.getText().toString());
        intent.putExtra("job_title", job_description_job_title.getText().toString());
        intent.putExtra("job_category", job_description_job_category.getText().toString());
        // The description alone is sent as the raw server string, still holding its HTML, and it
        // is null if no detail response has arrived.
        intent.putExtra("job_description", job_description_webservice_detail);
        intent.putExtra("job_expiry", job_description_job_expiry.getText().toString());
        // image_url is empty when neither the intent nor the response supplied an image.
        intent.putExtra("imageUrl", image_url);
        startActivity(intent);
    }


    /*-------jobdetail ToolBar options----------*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the jobs_share item handled in onOptionsItemSelected.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_family_tree, menu);
        return super.onCreateOptionsMenu(menu);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item, matched or not, so the superclass never handles a menu
        // selection here.
        switch (item.getItemId()) {

            case android.R.id.home:
                // The screen always finishes. When it was opened from a notification, MainActivity
                // is started first so the user lands on it.
                if (isFromNotification) {
                    Intent intent_home = new Intent(JobDetailActivity.this, MainActivity.class);
                    startActivity(intent_home);
                }
                finish();
                break;

            case R.id.jobs_share:
                CM.showToast(JobDetailActivity.this, "share jobs");
                shareJobs();
                break;

        }

        return true;

    }


    /*------job detail share send data to othe apps-----*/

    public void shareJobs() {
        // With an image URL, Picasso loads the bitmap asynchronously and the chooser opens only in
        // onBitmapLoaded. A failed load opens nothing. Without a URL, a plain-text share starts at
        // once.
        if (!image_url.isEmpty()) {
            Picasso.with(getApplicationContext()).load(image_url).into(shareTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // share your image using uri
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("image/*");
                    // getLocalBitmapUri returns null when writing the file fails, and that null is
                    // placed in EXTRA_STREAM.
                    i.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                    i.putExtra(Intent.EXTRA_SUBJECT, job_description_job_title.getText().toString());
                    // getText returns the full parsed text, not the two ellipsized lines on
                    // screen, and without the HTML markup.
                    i.putExtra(Intent.EXTRA_TEXT, job_description.getText().toString());
                    startActivity(Intent.createChooser(i, "Share Job"));
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        } else {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, job_description_job_title.getText().toString());
            i.putExtra(Intent.EXTRA_TEXT, job_description.getText().toString());
            startActivity(Intent.createChooser(i, "Share Job"));
        }
    }

    // Writes the bitmap to a PNG file and returns its URI
    public Uri getLocalBitmapUri(Bitmap bmp) {
        // Each file name carries the current time in milliseconds, so repeated shares create new
        // files instead of overwriting one. This class never deletes them.
        Uri bmpUri = null;
        try {
            // Use methods on Context to access package-specific directories on external storage.
            // This way, you don't need to request external read/write permission.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores the quality value of 90.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // **Warning:** This will fail for API >= 24, where a FileProvider is needed instead.
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Chartboost.onBackPressed returns true when it used the back press itself, and the rest
        // of the handling is then skipped.
        if (Chartboost.onBackPressed())
            return;
        else {
            super.onBackPressed();
            if (isFromNotification) {
                Intent intent_home = new Intent(JobDetailActivity.this, MainActivity.class);
                startActivity(intent_home);
                finish();
            }
        }
    }



    /*-----call user payment webservice to generate and provide for subscription plans-----*/

    private void callUserPaymentWebservice(final String paymentGateway, final String paymentToken) {
        // Reports a subscription using the plan fields set by getSubscriptionPlan, so it only
        // makes sense after that response has filled them. paymentToken is empty for a zero-price
        // plan, and it is the PayPal payment id after an approved payment.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                CV.WEBSERVICE_URL + CV.METHODNAME_USER_PAYMENT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("log_tag", CV.METHODNAME_USER_PAYMENT + " Response : " + response);
                        CM.dismissDialog();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // On success the server message is shown and finishAffinity closes
                            // this task's activities behind a fresh MainActivity. Any other value
                            // only closes the dialog.
                            if (jsonObject.getDouble("success") == 1) {
                                CM.showToast(JobDetailActivity.this, jsonObject.getString("message"));
                                Intent intent = new Intent(JobDetailActivity.this, MainActivity.class);
                                startActivity(intent);
                                finishAffinity();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CM.dismissDialog();
                    }

                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The amount, plan id and duration sent are whichever plan was last in the array
                // read by getSubscriptionPlan.
                params.put(CV.USER_PAYMENT_PAYMENT_TYPE, paymentGateway);
                params.put(CV.USER_PAYMENT_USER_ID, BaaraApplication.sharedpreferences.getString(CV.USER_ID, ""));
                params.put(CV.USER_PAYMENT_PAYMENT_AMOUNT, plan_price);
                params.put(CV.USER_PAYMENT_SUBSCRIPTION_ID, plan_id);
                params.put(CV.USER_PAYMENT_SUBSCRIPTION_DURATION, plan_duration);
                params.put(CV.USER_PAYMENT_SUBSCRIPTION_PAYMENT_TOKEN, paymentToken);
                params.put(CV.FORUM_LIST_LANG, BaaraApplication.sharedpreferences.getString(CV.DEVICE_LANGUAGE, ""));

                return params;

            }

        };

        RequestQueue requestQueue = CM.getRequestQueue(JobDetailActivity.this);
        requestQueue.add(stringRequest);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled. Any other code is passed to the superclass alone.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                PaymentConfirmation confirm =
                        data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        Log.i("log_tag", confirm.toJSONObject().toString(4));
                        Log.i("log_tag", confirm.getPayment().toJSONObject().toString(4));

                        // The raw PayPal response object is shown to the user as a toast before
                        // its state is checked.
                        displayResultText(confirm.toJSONObject().getJSONObject("response").toString());
                        JSONObject paypalResponse = new JSONObject(confirm.toJSONObject().toString());

                        // Only the state "approved" reports the payment, with the PayPal payment
                        // id as token. The extra fields read below are only logged.
                        if (paypalResponse.getJSONObject("response").getString("state").equalsIgnoreCase("approved")) {
                            JSONObject response = paypalResponse.getJSONObject("response");
                            String paypalID = response.getString("id");
                            String create_time = response.getString("create_time");
                            String order_id = response.getString("order_id");
                            String intent = response.getString("intent");

                            Log.i("log_tag", "paypalId :" + paypalID + " :: create_time : " + create_time + " :: order_id : " + order_id + ":: intent :" + intent);
                            callUserPaymentWebservice("paypal", paypalID);
                        }

                    } catch (JSONException e) {
                        Log.e("log_tag", "an extremely unlikely failure occurred: ", e);
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Cancelled or invalid payments are only logged, with no message to the user and
                // no server call.
                Log.i("log_tag", "The user canceled.");
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                Log.i("log_tag", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            }
        }
    }

    /**
     * Routes the PayPal result text to a toast, and subclasses may override it.
     */
    protected void displayResultText(String result) {
        CM.showToast(JobDetailActivity.this, result);
    }


    /*-----onDestroy class-----*/

    @Override
    public void onDestroy() {
        // Stop the PayPal Service
        stopService(new Intent(JobDetailActivity.this, PayPalService.class));
        // The PayPal service is stopped on every destroy, including when this screen never started
        // it.
        Chartboost.onDestroy(this);

        super.onDestroy();
    }


    @Override
    public void onStart(){
        super.onStart();
        // Chartboost receives each lifecycle event after the superclass has handled it, and the
        // same order is kept in onPause and onStop.
        Chartboost.onStart(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Chartboost.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Chartboost.onStop(this);
    }
}
