/*
 * Shows a fixed contact screen whose toolbar serves as the action bar with an up arrow. Tapping up
 * finishes the activity and returns the user to the previous screen.
 */
package com.welrenex.baarapp.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.welrenex.baarapp.R;

/**
 * Contact us screen (an activity, started from the settings): how to reach the team by e-mail.
 */
public class ContactUsFragment extends AppCompatActivity {
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        // Must run before getSupportActionBar, which has no action bar until the toolbar is
        // installed as one.
        initViews();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.contact_title));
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
        // Every item counts as handled, so nothing reaches the superclass.
        return true;
    }
}
