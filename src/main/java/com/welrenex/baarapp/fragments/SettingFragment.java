/*
 * Builds the settings screen: it loads a banner ad, wires three rows that each start another
 * screen, and binds a notification switch and an expiry-date row to the app-wide shared
 * preferences. The switch state is read from the "notification_on_off" key, which defaults to
 * true, and every toggle writes the new value back. The message service reads that same key before
 * it shows any notification. The expiry row shows the stored "user_expiry_date" text, or is hidden
 * when that value is empty.
 */
package com.welrenex.baarapp.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welrenex.baarapp.BaaraApplication;
import com.welrenex.baarapp.R;

public class SettingFragment extends Fragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener
{
    /**
     * These views are found in initViews, so they stay null until onCreateView has run.
     */
    RelativeLayout aboutUs,contactUs,changePassword,expiryDateLayout;
    SwitchCompat switchNotification;
    TextView expiryDateText;

    private AdView mAdMobAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        // The ad request uses default settings and is loaded as soon as the layout is inflated,
        // before the other views are wired.
        mAdMobAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdMobAdView.loadAd(adRequest);

        initViews(view);

        return view;
    }

    private void initViews(View view)
    {
        aboutUs = (RelativeLayout) view.findViewById(R.id.aboutUS);
        contactUs = (RelativeLayout) view.findViewById(R.id.contactUS);
        changePassword = (RelativeLayout) view.findViewById(R.id.changePassword);
        switchNotification = (SwitchCompat) view.findViewById(R.id.switchNotification);
        expiryDateText=(TextView)view.findViewById(R.id.tv_expiry_date);
        expiryDateLayout=(RelativeLayout)view.findViewById(R.id.expiry_date_layout);

        // The listener is attached before setChecked, so if the stored value differs from the
        // layout's initial state, onCheckedChanged fires once and writes the same value back.
        switchNotification.setOnCheckedChangeListener(this);

        boolean isNotificationOn = BaaraApplication.sharedpreferences.getBoolean("notification_on_off", true);
        switchNotification.setChecked(isNotificationOn);

        // An empty stored date, which includes a missing key, hides the whole expiry row instead
        // of showing a blank label.
        if(!BaaraApplication.sharedpreferences.getString("user_expiry_date", "").equalsIgnoreCase(""))
        {
            expiryDateText.setText(BaaraApplication.sharedpreferences.getString("user_expiry_date", ""));
        }
        else
        {
            expiryDateLayout.setVisibility(View.GONE);
        }

        aboutUs.setOnClickListener(this);
        contactUs.setOnClickListener(this);
        changePassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // Only the three rows registered in initViews send clicks here, and each starts the named
        // class through an Intent built on the host activity. Any other id falls through with no
        // effect.
        switch (view.getId())
        {
            case R.id.aboutUS:
                startActivity(new Intent(getActivity(), AboutusFragment.class));
                break;
            case R.id.contactUS:
                startActivity(new Intent(getActivity(), ContactUsFragment.class));
                break;
            case R.id.changePassword:
                startActivity(new Intent(getActivity(), ChangePasswordFragment.class));
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
    {
        switch (compoundButton.getId())
        {
            case R.id.switchNotification:

                SharedPreferences.Editor editor = BaaraApplication.sharedpreferences.edit();

                if (isChecked)
                {
                    editor.putBoolean("notification_on_off",true);
                }
                else
                {
                    editor.putBoolean("notification_on_off",false);
                }
                // commit writes synchronously, so the new value is stored before this handler
                // returns.
                editor.commit();
                break;
        }
    }
}
