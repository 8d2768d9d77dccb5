/*
 * Lets the user pay for a subscription plan, passed in as intent extras, either through the Orange
 * Money detail screen or through the PayPal SDK. onCreate reads the plan fields and starts
 * PayPalService with the shared static configuration, and onDestroy stops it again. A click on
 * either option checks the price and CFA values. A paid plan goes to the chosen gateway, while a
 * plan where either value is "0" skips payment and posts straight to the user-payment webservice.
 * After an approved PayPal result the same webservice is called with the PayPal payment id as the
 * token, and a success reply returns the user to MainActivity.
 */
package com.welrenex.baarapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.welrenex.baarapp.common.CM;
import com.welrenex.baarapp.common.CV;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentGatewaysActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    RelativeLayout relativeOrangeMoney, relativePaypal;
    private AdView mAdMobAdView;
    /**
     * Filled only from intent extras in onCreate, so any extra that is absent leaves its field
     * null. The click handler, getThingToBuy and getParams all read these fields as they stand.
     */
    private String plan_name, plan_price, plan_duration, plan_id,plan_cfa;

    // paypal
    private static PayPalConfiguration config = new PayPalConfiguration()
            .environment(PayPalConfiguration.ENVIRONMENT_LIVE)
            .clientId(CV.PAYPAL_CLIENT_ID);

    /**
     * The banner ad is requested before initViews. initViews must run before getSupportActionBar
     * because it installs the toolbar as the support action bar that the next two lines configure.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_gateways);
        mAdMobAdView = (AdView) findViewById(R.id.adView);
        AdRequest bannerRequest = new AdRequest.Builder().build();
        mAdMobAdView.loadAd(bannerRequest);
        initViews();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_payment_gateways));

        if (getIntent().hasExtra("plan_name")) {
            plan_name = getIntent().getStringExtra("plan_name");

        }
        if (getIntent().hasExtra("plan_price")) {
            plan_price = getIntent().getStringExtra("plan_price");
        }
        if (getIntent().hasExtra("plan_duration")) {
            plan_duration = getIntent().getStringExtra("plan_duration");
        }
        if (getIntent().hasExtra("plan_id")) {
            plan_id = getIntent().getStringExtra("plan_id");
        }
        if (getIntent().hasExtra("plan_cfa"))
        {
            plan_cfa=getIntent().getStringExtra("plan_cfa");
        }
        // PayPalService is started with the live-environment configuration before any
        // PaymentActivity can be launched from onClick; onDestroy stops it.
        Intent intent = new Intent(this, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        startService(intent);
    }

    /**
     * Both payment rows share this activity as their click listener, so onClick tells them apart
     * by view id.
     */
    private void initViews() {
        relativeOrangeMoney = (RelativeLayout) findViewById(R.id.relativePaymentOrange);
        relativePaypal = (RelativeLayout) findViewById(R.id.relativePaymentPaypal);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        relativeOrangeMoney.setOnClickListener(this);
        relativePaypal.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.relativePaymentOrange) {

            // A plan counts as paid only when neither plan_price nor plan_cfa equals "0", ignoring
            // case. For example, price "5" with cfa "3000" opens the Orange Money detail screen
            // with all five plan extras, while cfa "0" takes the free branch below.
            if (!plan_price.equalsIgnoreCase("0")&&!plan_cfa.equalsIgnoreCase("0")) {
                Intent intent = new Intent(this, OrangeMoneyPaymentDetailPage.class);
                intent.putExtra("plan_name", plan_name);
                intent.putExtra("plan_price", plan_price);
                intent.putExtra("plan_duration", plan_duration);
                intent.putExtra("plan_id", plan_id);
                intent.putExtra("plan_cfa",plan_cfa);
                startActivity(intent);
            } else {
                // Free plan: no gateway is shown and the payment is recorded directly with gateway
                // name "orange" and an empty token. Nothing happens when CM.isInternetOn returns
                // false.
                if (CM.isInternetOn(PaymentGatewaysActivity.this)) {
                    callUserPaymentWebservice("orange", "");
                }
            }

        } else if (v.getId() == R.id.relativePaymentPaypal) {
            if (!plan_price.equalsIgnoreCase("0")&&!plan_cfa.equalsIgnoreCase("0")) {

                // buy through paypal
                PayPalPayment thingToBuy = getThingToBuy(PayPalPayment.PAYMENT_INTENT_ORDER);

                // Request code 1 is the value onActivityResult matches to recognise the PayPal
                // result.
                Intent intent = new Intent(PaymentGatewaysActivity.this, PaymentActivity.class);

                intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);

                startActivityForResult(intent, 1);
            } else {
                // Same free-plan shortcut as the Orange branch, but recorded with gateway name
                // "paypal".
                if (CM.isInternetOn(PaymentGatewaysActivity.this)) {
                    callUserPaymentWebservice("paypal", "");
                }
            }
        }
    }

    /**
     * method to call User Payment Webservice
     *
     * @param paymentGateway
     */
    private void callUserPaymentWebservice(final String paymentGateway, final String paymentToken) {
        // Posts the plan and user data as form parameters to CV.WEBSERVICE_URL +
        // CV.METHODNAME_USER_PAYMENT. paymentToken is empty for free plans and holds the PayPal
        // response id after an approved payment. Only a success value of 1 leads anywhere; any
        // other reply, a parse exception or a network error just dismisses the dialog and leaves
        // the user on this screen.
        StringRequest postRequest = new StringRequest(Request.Method.POST, CV.WEBSERVICE_URL + CV.METHODNAME_USER_PAYMENT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("log_tag", CV.METHODNAME_USER_PAYMENT + " Response : " + response);
                        CM.dismissDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getDouble accepts both a number and a numeric string, so a success
                            // of 1, 1.0 or "1" all pass this test.
                            if (jsonObject.getDouble("success") == 1) {
                                CM.showToast(PaymentGatewaysActivity.this, jsonObject.getString("message"));
                                Intent intent = new Intent(PaymentGatewaysActivity.this, MainActivity.class);
                                startActivity(intent);
                                // finishAffinity closes this activity and the ones below it in the
                                // task, so MainActivity is left as the only screen after a
                                // recorded payment.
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
                params.put(CV.USER_PAYMENT_PAYMENT_TYPE, paymentGateway);
                // The user id is read from the shared preferences key CV.USER_ID and is sent as an
                // empty string when no id is stored.
                params.put(CV.USER_PAYMENT_USER_ID, BaaraApplication.sharedpreferences.getString(CV.USER_ID, ""));
                params.put(CV.USER_PAYMENT_PAYMENT_AMOUNT, plan_price);
                params.put(CV.USER_PAYMENT_SUBSCRIPTION_ID, plan_id);
                params.put(CV.USER_PAYMENT_SUBSCRIPTION_DURATION, plan_duration);
                params.put(CV.USER_PAYMENT_SUBSCRIPTION_PAYMENT_TOKEN, paymentToken);
                params.put(CV.FORUM_LIST_LANG, BaaraApplication.sharedpreferences.getString(CV.DEVICE_LANGUAGE, ""));

                return params;
            }
        };
        RequestQueue queue = CM.getRequestQueue(this);
        queue.add(postRequest);
    }

    /*
     * Builds the PayPal payment for the selected plan.
     */
    public PayPalPayment getThingToBuy(String paymentIntent) {
       // new BigDecimal parses plan_price exactly, so "4.99" becomes an amount of 4.99 under the
       // plan name, and a non-numeric price throws NumberFormatException. The currency is always
       // USD, whatever plan_cfa holds.
       return new PayPalPayment(new BigDecimal(plan_price), "USD", plan_name,
               paymentIntent);
   }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result of the PayPal request started with code 1 is handled. A result code
        // other than OK, cancelled or RESULT_EXTRAS_INVALID is ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // A null confirmation under RESULT_OK ends handling with nothing sent to the
                // server.
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        Log.i("log_tag", confirm.toJSONObject()
                                .toString(4));
                        Log.i("log_tag", confirm.getPayment().toJSONObject()
                                .toString(4));

                        // The raw response object is shown in a toast before its state is checked.
                        displayResultText(confirm.toJSONObject().getJSONObject("response").toString());
                        JSONObject jsonObject = new JSONObject(confirm.toJSONObject().toString());
                        // Only an "approved" state records the payment, passing its id on as the
                        // payment token. create_time, order_id and intent are only logged.
                        if (jsonObject.getJSONObject("response").getString("state").equalsIgnoreCase("approved")) {
                            JSONObject responseObject = jsonObject.getJSONObject("response");
                            String paypalId = responseObject.getString("id");
                            String create_time = responseObject.getString("create_time");
                            String order_id = responseObject.getString("order_id");
                            String intent = responseObject.getString("intent");
                            Log.i("log_tag", "paypalId :" + paypalId + " :: create_time : " + create_time + " :: order_id : " + order_id + ":: intent :" + intent);
                            callUserPaymentWebservice("paypal", paypalId);
                        }
                    } catch (JSONException e) {
                        Log.e("log_tag", "an extremely unlikely failure occurred: ", e);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i("log_tag", "The user canceled.");
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                Log.i("log_tag", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            }
        }
    }

    /**
     * Displays the result of the transaction in a toast.
     *
     * @param result : The String result from the transaction
     */
    protected void displayResultText(final String result) {
        CM.showToast(PaymentGatewaysActivity.this, result);
    }

    /**
     * The PayPalService started in onCreate is stopped here, before the superclass teardown runs.
     */
    public void onDestroy() {
        // Stop service when done
        stopService(new Intent(this, PayPalService.class));
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        // Returns true for every menu item, not only Home, so no item falls through to default
        // handling.
        return true;
    }
}
