/*
 * Shows the plan a user picked for Orange Money payment and records the payment on the server.
 * onCreate fills the labels from optional intent extras and keeps their raw values in fields. When
 * online, the select button shows a progress dialog and posts those values with gateway "orange"
 * and an empty token. Any successful HTTP reply, whatever its content, opens
 * OrangeMoneyPaymentConfermationPage and finishes this screen, while a network error only
 * dismisses the dialog and leaves the user here.
 */
package com.welrenex.baarapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welrenex.baarapp.common.CM;
import com.welrenex.baarapp.common.CV;

import java.util.HashMap;
import java.util.Map;

public class OrangeMoneyPaymentDetailPage extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    TextView plan_name, plan_duration, plan_price, plan_price_cfa;
    Button plan_selection_button;
    /**
     * Raw extras kept for getParams; any extra absent from the intent stays null.
     */
    String plan_id, plan_name_intent, plan_duaration_intent, plan_price_intent, plan_cfa;
    /**
     * Reference to this activity for the response listener, where this would mean the anonymous
     * listener.
     */
    OrangeMoneyPaymentDetailPage thisActivity;

    private AdView mAdMobAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orange_money_plan_selection);

        thisActivity = this;

        mAdMobAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdMobAdView.loadAd(adRequest);

        init();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.selected_plan_detail));

        // Each extra is optional: a missing one leaves its label with the layout text and its
        // field null. For example, an intent carrying only plan_name "Gold" shows "Plan Name :
        // Gold" and leaves price, id and duration null for the payment request.
        if (getIntent().hasExtra("plan_name")) {
            plan_name_intent = getIntent().getStringExtra("plan_name");
            plan_name.setText("Plan Name : " + plan_name_intent);
        }
        if (getIntent().hasExtra("plan_price")) {
            plan_price_intent = getIntent().getStringExtra("plan_price");
            plan_price.setText("Plan price : " + plan_price_intent);
        }
        if (getIntent().hasExtra("plan_duration")) {
            plan_duaration_intent = getIntent().getStringExtra("plan_duration");
            plan_duration.setText("Plan duration : " + plan_duaration_intent);
        }
        // plan_id has no label; it is only sent as the subscription id.
        if (getIntent().hasExtra("plan_id")) {
            plan_id = getIntent().getStringExtra("plan_id");
        }
        if (getIntent().hasExtra("plan_cfa")) {
            plan_cfa = getIntent().getStringExtra("plan_cfa");
            plan_price_cfa.setText("Plan CFA : " + plan_cfa);
        }
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        plan_name = (TextView) findViewById(R.id.plan_name);
        plan_duration = (TextView) findViewById(R.id.plan_duration);
        plan_price = (TextView) findViewById(R.id.plan_price);
        plan_price_cfa = (TextView) findViewById(R.id.plan_price_cfa);
        plan_selection_button = (Button) findViewById(R.id.plan_selection_button);
        plan_selection_button.setOnClickListener(this);
        setSupportActionBar(toolbar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plan_selection_button:
                if (CM.isInternetOn(this)) {
                    CM.showProgressDialog(this);
                    // This gateway sends an empty token; when offline, the tap does nothing and no
                    // message is shown.
                    callUserPaymentWebservice("orange", "");
                }
                break;
        }
    }

    private void callUserPaymentWebservice(final String paymentGateway, final String paymentToken) {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, CV.WEBSERVICE_URL + CV.METHODNAME_USER_PAYMENT,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i("log_tag", CV.METHODNAME_USER_PAYMENT + " Response : " + response);
                        // The response body is only logged, not checked, so a reply that reports
                        // failure still leads to the confirmation screen.
                        CM.dismissDialog();
                        startActivity(new Intent(thisActivity, OrangeMoneyPaymentConfermationPage.class));
                        finish();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                CM.dismissDialog();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<String, String>();
                params.put(CV.USER_PAYMENT_PAYMENT_TYPE, paymentGateway);
                params.put(CV.USER_PAYMENT_USER_ID, BaaraApplication.sharedpreferences.getString(CV.USER_ID, ""));
                params.put(CV.USER_PAYMENT_PAYMENT_AMOUNT, plan_price_intent);
                params.put(CV.USER_PAYMENT_SUBSCRIPTION_ID, plan_id);
                params.put(CV.USER_PAYMENT_SUBSCRIPTION_DURATION, plan_duaration_intent);
                params.put(CV.USER_PAYMENT_SUBSCRIPTION_PAYMENT_TOKEN, paymentToken);
                params.put(CV.FORUM_LIST_LANG, BaaraApplication.sharedpreferences.getString(CV.DEVICE_LANGUAGE, ""));
                return params;
            }
        };
        final RequestQueue requestQueue = CM.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow closes this screen without sending anything.
                finish();
                break;
            default:
                break;
        }
        return true;
    }
}
