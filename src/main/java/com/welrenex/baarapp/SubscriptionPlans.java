/*
 * Shows a two-column grid of subscription plans that the launching intent passes in its
 * "subscription_plans" extra as a JSON array string, along with an optional "jobId" extra.
 * onCreate loads a banner ad, builds the toolbar and grid, turns each array element into a
 * SubscriptionPlanBean, and hands the list and job id to SubscriptionPlanRecyclerViewAdapter.
 */
package com.welrenex.baarapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welrenex.baarapp.adapters.SubscriptionPlanRecyclerViewAdapter;
import com.welrenex.baarapp.bean.SubscriptionPlanBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionPlans extends AppCompatActivity {
    RecyclerView mRecyclerView;
    Toolbar toolbar;
    String subscriptionPlans;
    String jobId;
    private AdView mAdMobAdView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_subscription);
        mAdMobAdView = (AdView)findViewById(R.id.ad_mob_banner_add_student_activity);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdMobAdView.loadAd(adRequest);

        // This must run before parsing, because the adapter is set on the recycler view that
        // initViews looks up.
        initViews();
        Intent intent = getIntent();

        if (intent.hasExtra("jobId")) {
            // Without the extra, jobId stays null and that null is what the adapter receives.
            jobId = intent.getStringExtra("jobId");
        }
        if (intent.hasExtra("subscription_plans")) {
            subscriptionPlans = intent.getStringExtra("subscription_plans");

            try {

                // Each element must have id, subscription_plan, duration, price and price_cfa
                // keys. A missing key or a malformed string throws, the catch below logs it, and
                // no adapter is set, so the grid stays empty.
                JSONArray jsonArray = new JSONArray(subscriptionPlans);
                ArrayList<SubscriptionPlanBean> subscriptionPlansArray = new ArrayList<>();
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        SubscriptionPlanBean bean = new SubscriptionPlanBean();
                        bean.setId(jsonObject.getString("id"));
                        bean.setPlanName(jsonObject.getString("subscription_plan"));
                        bean.setDuration(jsonObject.getString("duration"));
                        bean.setPrice(jsonObject.getString("price"));
                        bean.setPrice_cfa(jsonObject.getString("price_cfa"));

                        subscriptionPlansArray.add(bean);
                    }
                    SubscriptionPlanRecyclerViewAdapter adapter = new SubscriptionPlanRecyclerViewAdapter(this, subscriptionPlansArray, jobId);
                    mRecyclerView.setAdapter(adapter);
                } else {
                    // An empty array closes the screen at once rather than showing an empty grid.
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void initViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.subscription_plan_recycler_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A span count of 2 lays the plans out two per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        getSupportActionBar().setTitle(getResources().getString(R.string.select_plan));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is acted on, and it closes the screen; every item is reported as
        // consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return true;
    }
}
