/*
 * Hosts the app's main screen: a toolbar, a navigation drawer whose header shows the signed-in
 * user from BaaraApplication.sharedpreferences, and a content frame whose fragment is swapped on
 * each drawer choice. onCreate wires the views and installs JobListFragment on first creation.
 * When online, it then starts a chain of two POST requests: getCityList replaces the local city
 * table through DataBaseHelper and, after a handled reply, calls getExpiryDate, which stores the
 * user's expiry date and type in preferences. Logout clears preferences, re-seeds a few keys and
 * returns to LoginActivity, while the static showAd lets other code display an interstitial
 * through the shared InterstitialAd.
 */
package com.welrenex.baarapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.iid.FirebaseInstanceId;
import com.welrenex.baarapp.common.CM;
import com.welrenex.baarapp.common.CV;
import com.welrenex.baarapp.database.DataBaseHelper;
import com.welrenex.baarapp.fragments.DiscoverFragment;
import com.welrenex.baarapp.fragments.ForumFragment;
import com.welrenex.baarapp.fragments.JobListFragment;
import com.welrenex.baarapp.fragments.SettingFragment;
import com.welrenex.baarapp.fragments.TrackJobsFragment;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Index of the last content entry chosen in the drawer: 0 job search, 1 discover, 2 track
     * jobs, 3 settings, 4 forum; logout leaves it unchanged.
     */
    private int mCurrentSelectedPosition;
    private Toolbar mToolbar;
    /**
     * Static so the static showAd can reach it without an activity instance; it stays null until
     * the first onCreate, and each onCreate replaces it with a new InterstitialAd bound to the
     * newest MainActivity.
     */
    private static InterstitialAd mInterstitialAd;

    private DrawerLayout mDrawerLayout;
    NavigationView mNavigationView;

    FrameLayout mContentFrame;

    /**
     * Local database; the getCityList response handler replaces the city table through it.
     */
    DataBaseHelper dbHelper;

    /**
     * Kept as fields, together with profile_pic below, because onResume rewrites them each time
     * the activity returns to the front.
     */
    TextView usernameText;

    ImageView profile_pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before setUpNavDrawer, which does nothing unless mToolbar was found here and
        // installed as the action bar.
        setUpToolbar();

        dbHelper = new DataBaseHelper(this);

        MobileAds.initialize(this);

        // The ad unit is set here, but no ad is requested until showAd is called.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mContentFrame = (FrameLayout) findViewById(R.id.content_frame);
        // All header widgets are looked up inside header view 0 of the NavigationView.
        final ImageView edit_profile = (ImageView) mNavigationView.getHeaderView(0).findViewById(R.id.editprofile);

        profile_pic = (ImageView) mNavigationView.getHeaderView(0).findViewById(R.id.iv_profile_detail);

        edit_profile.setOnClickListener(this);
        usernameText = (TextView) mNavigationView.getHeaderView(0).findViewById(R.id.username);
        // Missing name keys default to empty strings, so a user with no stored names shows a
        // single space.
        usernameText.setText(BaaraApplication.sharedpreferences.getString(CV.USER_FIRST_NAME, "") + " " + BaaraApplication.sharedpreferences.getString(CV.USER_LAST_NAME, ""));
        TextView username_email = (TextView) mNavigationView.getHeaderView(0).findViewById(R.id.useremail);
        username_email.setText(BaaraApplication.sharedpreferences.getString(CV.USER_EMAIL, ""));

        // An empty stored URL falls back to the bundled profile_icon; otherwise Picasso loads the
        // trimmed URL and shows the icon as a placeholder until the image arrives.
        if (!BaaraApplication.sharedpreferences.getString(CV.USER_PROFILE_PIC, "").equalsIgnoreCase("")) {
        Picasso.with(this).load(BaaraApplication.sharedpreferences.getString(CV.USER_PROFILE_PIC, "").trim()).placeholder(
                R.drawable.profile_icon).into(profile_pic);
        } else {
            profile_pic.setImageResource(R.drawable.profile_icon);
        }


        // Called after mDrawerLayout is assigned above, because the toolbar click handler it
        // installs opens that drawer.
        setUpNavDrawer();

        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Checking the item highlights it in the drawer, and the true returned below keeps
                // that highlight for every item, logout included.
                menuItem.setChecked(true);
                // Each content entry follows the same steps: record its index, replace
                // content_frame with a fresh fragment given an empty argument Bundle, set the
                // title and close the drawer. No replace is added to the back stack, so Back never
                // returns to an earlier fragment; onBackPressed shows the exit dialog instead.
                switch (menuItem.getItemId()) {
                    case R.id.jobsearch:
                        mCurrentSelectedPosition = 0;

                        final Bundle jobSearchBundle = new Bundle();
                        final Fragment jobsearch = new JobListFragment();
                        jobsearch.setArguments(jobSearchBundle);
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, jobsearch).commit();

                        setTitle(getResources().getString(R.string.job_search));
                        mDrawerLayout.closeDrawer(mNavigationView);

                        break;
                    case R.id.discover:
                        mCurrentSelectedPosition = 1;

                        final Bundle discoverBundle = new Bundle();
                        final Fragment discoverFrag = new DiscoverFragment();
                        discoverFrag.setArguments(discoverBundle);
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, discoverFrag).commit();
                        setTitle(getResources().getString(R.string.discover));
                        mDrawerLayout.closeDrawer(mNavigationView);
                        break;
                    case R.id.trackjobs:
                        mCurrentSelectedPosition = 2;

                        final Bundle trackjobsbundle = new Bundle();
                        final Fragment trackJobsFrag = new TrackJobsFragment();
                        trackJobsFrag.setArguments(trackjobsbundle);
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, trackJobsFrag).commit();
                        setTitle(getResources().getString(R.string.track_jobs));
                        mDrawerLayout.closeDrawer(mNavigationView);

                        break;
                    case R.id.settings:
                        mCurrentSelectedPosition = 3;

                        final Bundle aboutUsBundle = new Bundle();
                        final Fragment settingsFrag = new SettingFragment();
                        settingsFrag.setArguments(aboutUsBundle);
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, settingsFrag).commit();
                        setTitle(getResources().getString(R.string.settings));
                        mDrawerLayout.closeDrawer(mNavigationView);
                        break;
                    case R.id.forum:
                        mCurrentSelectedPosition = 4;
                        //call Forum fragment
                        final Bundle forumBundle = new Bundle();
                        final Fragment forumFrag = new ForumFragment();
                        forumFrag.setArguments(forumBundle);
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, forumFrag).commit();
                        setTitle(getResources().getString(R.string.forum));
                        mDrawerLayout.closeDrawer(mNavigationView);
                        break;

                    case R.id.logout:
                        // The clear is committed on its own first so it cannot wipe the keys the
                        // next editor writes; everything else stored for the user, including the
                        // user id, is gone after this.
                        BaaraApplication.sharedpreferences.edit().clear().commit();
                        final SharedPreferences.Editor editor = BaaraApplication.sharedpreferences.edit();
                        editor.putBoolean("sp_islogin", false);
                        // The language is seeded from the device: a display language equal to
                        // "français", ignoring case, gives "fr", and anything else, for example
                        // English, gives "en".
                        if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("français")) {
                            editor.putString(CV.DEVICE_LANGUAGE, "fr");
                        } else {
                            editor.putString(CV.DEVICE_LANGUAGE, "en");
                        }
                        // The messaging token is written back after the clear so it is still
                        // present for the next login.
                        editor.putString(CV.GCM_REGISTRATION_ID, FirebaseInstanceId.getInstance().getToken());
                        editor.commit();
                        // Logout Facebook ----------- if user login with facebook------------
                        if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null) {
                            LoginManager.getInstance().logOut();
                        }
                        final Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        // CLEAR_TOP with NEW_TASK, plus finish() below, removes this activity, so
                        // Back from the login screen does not lead here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                        mDrawerLayout.closeDrawer(mNavigationView);

                        break;
                }
                return true;
            }
        });

        // calling first list screen of job search
        if (savedInstanceState == null) {

                // Runs only on first creation; after a configuration change the fragment manager
                // restores whichever fragment was showing, and replacing it here would reset the
                // screen to job search.
                final Bundle fragmentBundleList = new Bundle();
                final Fragment jobList = new JobListFragment();
                jobList.setArguments(fragmentBundleList);

                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, jobList).commit();

                setTitle(getResources().getString(R.string.job_search));
                mDrawerLayout.closeDrawer(mNavigationView);

        }
        // The city and expiry requests start only when CM.isInternetOn reports a connection;
        // otherwise a toast is shown and neither runs until the next onCreate.
        if (CM.isInternetOn(this)) {
            getCityList();
        } else {
            CM.showToast(this, getResources().getString(R.string.no_net));
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Picture and name are re-read from preferences on every resume, so values changed while
        // another activity was in front, for example UserProfileEditActivity, show when the user
        // returns; the email line is set only in onCreate.
        if (!BaaraApplication.sharedpreferences.getString(CV.USER_PROFILE_PIC, "").equalsIgnoreCase("")) {
            Picasso.with(this).load(BaaraApplication.sharedpreferences.getString(CV.USER_PROFILE_PIC, "").trim()).placeholder(
                    R.drawable.profile_icon).into(profile_pic);
        } else {
            profile_pic.setImageResource(R.drawable.profile_icon);
        }

        usernameText.setText(BaaraApplication.sharedpreferences.getString(CV.USER_FIRST_NAME, "") + " " + BaaraApplication.sharedpreferences.getString(CV.USER_LAST_NAME, ""));
    }

    private void getCityList() {

        // POST with no body parameters. The success listener starts getExpiryDate, so the two
        // requests always run one after the other, never in parallel.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, CV.WEBSERVICE_URL + CV.METHODNAME_GETCITY,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i("log_tag", "Get City List : " + response);
                        try {
                            // nextValue checks the reply's type first: only a JSON array is
                            // treated as a city list, while an object or a bare string skips the
                            // table update but still goes on to getExpiryDate.
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONArray) {
                                final JSONArray jArray = new JSONArray(response);
                                // The table is wiped only when replacement rows exist. For
                                // example, [] leaves the cached cities as they were, while a
                                // one-element array with id, name "A " and name_fr "B" leaves
                                // exactly one row named "A" / "B" after trimming.
                                if (jArray.length() > 0) {
                                    dbHelper.removeCityData();
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject jObj = jArray.getJSONObject(i);
                                        Log.i("log_tag", "city id : " + jObj.getString("id") + " :: city name :" + jObj.getString("name") );
                                        // getString throws if an entry lacks id, name or name_fr;
                                        // the catch below then ends the handler, keeping the rows
                                        // added before that entry and skipping getExpiryDate.
                                        dbHelper.addCityData(jObj.getString("id"), jObj.getString("name").trim(), jObj.getString("name_fr").trim());
                                    }
                                }

                            }
                            // Connectivity is checked again because it may have dropped while the
                            // city request was in flight.
                            if (CM.isInternetOn(MainActivity.this)) {
                                getExpiryDate();
                            } else {
                                CM.showToast(MainActivity.this, getResources().getString(R.string.no_net));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure ends the chain here: getExpiryDate is not requested and no
                // message is shown.
                CM.dismissDialog();
            }
        });

        // Add the request to the RequestQueue.
        final RequestQueue requestQueue = CM.getRequestQueue(this);
        requestQueue.add(stringRequest);

    }

    /**
     * Static so other screens can trigger an interstitial without a MainActivity reference; it
     * does nothing before the first onCreate has created mInterstitialAd. Each call starts a new
     * ad load, and the listener set right after shows the ad once loading finishes, provided it
     * still reports as loaded.
     */
    public static void showAd(){
        if (mInterstitialAd != null) {
            AdRequest ad2 = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(ad2);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
            });
        }
    }

    /**
     * Sends the stored user id, or an empty string when none is stored, and writes expire_date and
     * user_type from the JSON reply into preferences.
     */
    private void getExpiryDate() {

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, CV.WEBSERVICE_URL + CV.METHODNAME_GET_EXPIRY_DATE,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i("log_tag", CV.METHODNAME_GET_EXPIRY_DATE + " : " + response);

                        try {
                            final JSONObject jsonObject = new JSONObject(response);
                            final SharedPreferences.Editor editor = BaaraApplication.sharedpreferences.edit();
                            editor.putString("user_expiry_date", jsonObject.getString("expire_date"));
                            editor.putString(CV.USER_TYPE, jsonObject.getString("user_type"));
                            // Both values are committed together: if either key is missing,
                            // getString throws before this commit and neither value is saved.
                            editor.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                CM.dismissDialog();
                // Unlike the city request, a failure here also shows the Volley error text in a
                // long toast.
                Toast.makeText(MainActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it sends the request, so the user id is read from
                // preferences at that moment, not when getExpiryDate was called.
                final Map<String, String> params = new HashMap<String, String>();
                params.put(CV.USER_ID_FOR_EXPIRY_DETAIL, BaaraApplication.sharedpreferences.getString(CV.USER_ID, ""));
                return params;
            }
        };

        // Add the request to the RequestQueue.
        final RequestQueue requestQueue = CM.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    private void setUpToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.app_bar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
    }

    /**
     * Acts only when the toolbar exists: it shows the home affordance with the toggle icon and
     * makes a navigation click open the drawer from the start edge. Any exception is printed,
     * leaving the toolbar without that drawer behaviour.
     */
    private void setUpNavDrawer() {

        if (mToolbar != null) {
            try{
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                mToolbar.setNavigationIcon(R.drawable.toggle);
                mToolbar.setTitle(getResources().getString(R.string.app_name));

                    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDrawerLayout.openDrawer(Gravity.START);
                        }
                    });

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Only the profile edit icon in the drawer header is registered with this listener; the
        // drawer is closed before the edit screen opens, so it is closed when the user comes back.
        switch (v.getId()){
            case R.id.editprofile:

                mDrawerLayout.closeDrawer(mNavigationView);
                startActivity(new Intent(this, UserProfileEditActivity.class));


                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Back never performs the default finish; it always asks first. setCancelable(false) stops
        // Back or an outside tap from dismissing the dialog, so only Yes (finish) or No (cancel)
        // closes it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.app_exit));
        builder.setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialog = builder.create();

        // show alert
        alertDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
