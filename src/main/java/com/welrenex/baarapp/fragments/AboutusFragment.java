/*
 * Shows a fixed about screen whose toolbar serves as the action bar with an up arrow. Tapping up
 * finishes the activity, which returns the user to the screen that started it.
 */
package com.welrenex.baarapp.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.welrenex.baarapp.R;

/**
 * About us screen (an activity, started from the settings): what the app is.
 */
public class AboutusFragment extends AppCompatActivity {
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // initViews must run first, because getSupportActionBar returns the toolbar only after
        // setSupportActionBar has installed it.
        initViews();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.about_title));
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so no menu selection reaches the superclass handling.
        return true;
    }
}
