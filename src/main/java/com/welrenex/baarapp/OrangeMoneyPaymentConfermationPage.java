/*
 * Shows the Orange Money payment confirmation: a banner ad plus a code and an HTML message fetched
 * from the server. onCreate installs the toolbar through init and then, when online, shows a
 * progress dialog and posts to the Orange detail endpoint with no parameters. The response handler
 * dismisses the dialog and fills the two text views only when the reply's status is 1. When
 * offline, no request is made and the views keep their layout text.
 */
package com.welrenex.baarapp;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welrenex.baarapp.common.CM;
import com.welrenex.baarapp.common.CV;

import org.json.JSONObject;

public class OrangeMoneyPaymentConfermationPage extends AppCompatActivity {
    Toolbar toolbar;
    private AdView mAdMobAdView;
    TextView orange_payment_message, orange_code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orange_money_plan_confirmation);

        mAdMobAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdMobAdView.loadAd(adRequest);

        // init must run first, since it installs the toolbar as the action bar that the next two
        // lines configure.
        init();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.confernation));

        if (CM.isInternetOn(this))
        {
            CM.showProgressDialog(this);
            callOrangeMoneyCodeWebservice();
        }
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        orange_payment_message = (TextView) findViewById(R.id.orange_payment_message);
        orange_code = (TextView) findViewById(R.id.orange_code);
        setSupportActionBar(toolbar);
    }

    public void callOrangeMoneyCodeWebservice() {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, CV.WEBSERVICE_URL + CV.METHODNAME_ORANGE_DETAIL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i("log_tag", "Orange detail : " + response);
                        // Dismissed before parsing, so the dialog closes even when the reply is
                        // not valid JSON.
                        CM.dismissDialog();

                        try {
                            final JSONObject jsonObject = new JSONObject(response);
                            // status is read as a number, so 1, 1.0 or "1" all pass; any other
                            // value, a missing key or a missing code or message leaves the views
                            // unchanged or partly filled.
                            if (jsonObject.getDouble("status") == 1) {

                                orange_code.setText(jsonObject.getString("orage_code"));
                                Spanned result;
                                // From API 24 the flag-taking fromHtml is used; older devices only
                                // have the single-argument form.
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                {
                                    result = Html.fromHtml(jsonObject.getString("orage_payment_message"), Html.FROM_HTML_MODE_LEGACY);
                                    
                                } else {
                                    result = Html.fromHtml(jsonObject.getString("orage_payment_message"));
                                    
                                }
                                orange_payment_message.setText(result);


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                CM.dismissDialog();
                Toast.makeText(OrangeMoneyPaymentConfermationPage.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }
        );
        final RequestQueue requestQueue = CM.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Every menu item is reported as handled, but only the home arrow closes the screen.
        return true;
    }
}
