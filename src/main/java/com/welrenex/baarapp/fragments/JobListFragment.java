/*
 * Collects a job title and a city and opens SearchJobListActivity with them. The city field
 * suggests names from the local database for the device language; picking a suggestion records the
 * city id, and any later edit clears it again. Each of the three buttons starts a search with its
 * own job type: "1", "2" or "3". sendRequestToNextScreen checks the fields, resolves a typed city
 * name to an id where needed, and then either passes city_id, job_title and job_type as intent
 * extras or shows a toast instead.
 */
package com.welrenex.baarapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welrenex.baarapp.BaaraApplication;
import com.welrenex.baarapp.R;
import com.welrenex.baarapp.SearchJobListActivity;
import com.welrenex.baarapp.bean.CityBean;
import com.welrenex.baarapp.common.CM;
import com.welrenex.baarapp.common.CV;
import com.welrenex.baarapp.database.DataBaseHelper;

import java.util.ArrayList;

public class JobListFragment extends Fragment implements View.OnClickListener {

    Button internship_button, apple_d_fires_btn, job_search_btn;
    EditText search_by_name;
    AutoCompleteTextView search_by_location;
    DataBaseHelper dbHelper;
    ArrayList<CityBean> cityarr;
    /**
     * True only while the city text comes from a picked suggestion; cityId then already holds that
     * city's id.
     */
    boolean mCitySelection = false;
    /**
     * City id for the search; empty means no city is chosen or the typed name matched none.
     */
    String cityId = "";
    TextWatcher textWatcher = null;

    private AdView mAdMobAdView;

    public JobListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_job_list, container, false);

        mAdMobAdView = (AdView) view.findViewById(R.id.adb);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdMobAdView.loadAd(adRequest);

        initViews(view);
        return view;
    }

    private void initViews(View view) {
        search_by_name = (EditText) view.findViewById(R.id.search_by_name);
        search_by_location = (AutoCompleteTextView) view.findViewById(R.id.search_by_location);
        job_search_btn = (Button) view.findViewById(R.id.job_search_btn);
        internship_button = (Button) view.findViewById(R.id.nternship_button);
        apple_d_fires_btn = (Button) view.findViewById(R.id.apple_d_fires_btn);

        // The helper serves both the suggestion list and the name-to-id lookups below.
        dbHelper = new DataBaseHelper(getActivity());

        job_search_btn.setOnClickListener(this);
        internship_button.setOnClickListener(this);
        apple_d_fires_btn.setOnClickListener(this);

        // Suggestions come from the database for the language saved in preferences, or an empty
        // language when none is set.
        cityarr = dbHelper.getCityList(BaaraApplication.sharedpreferences.getString(CV.DEVICE_LANGUAGE, ""));
        // Names are copied in cityarr order into a plain array, which the ArrayAdapter needs.
        String[] cityNames = new String[cityarr.size()];
        for (int i = 0; i < cityarr.size(); i++) {
            cityNames[i] = cityarr.get(i).getCityName();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, cityNames);
        search_by_location.setAdapter(adapter);
        search_by_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is looked up from the chosen text rather than from the position, because
                // the position counts within the filtered suggestions and does not index cityarr.
                cityId = dbHelper.getCityId(BaaraApplication.sharedpreferences.getString(CV.DEVICE_LANGUAGE, ""), search_by_location.getText().toString());
                mCitySelection = true;
            }
        });

        search_by_location.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the city text drops an earlier pick, so an id is not sent with text
                // that no longer names that city.
                mCitySelection = false;
                cityId = "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.job_search_btn:
                // Plain search; the checks and the lookup happen in sendRequestToNextScreen.
                Log.i("log_tag", "city selected : " + cityId + ":: job title :" + search_by_name.getText().toString());
                sendRequestToNextScreen("1");
                break;
            case R.id.nternship_button:
                sendRequestToNextScreen("2");
                break;
            case R.id.apple_d_fires_btn:
                sendRequestToNextScreen("3");
                break;
        }
    }

    /**
     * Type "1" requires at least one field to be filled, while the other types search even with
     * both fields empty. An unused city_id or job_title is passed as an empty string.
     */
    private void sendRequestToNextScreen(String jobType) {
        if (jobType.equalsIgnoreCase("1")) {
            // A picked city needs no lookup, and the title is optional here.
            if (mCitySelection) {
                if (search_by_name.getText().toString().length() > 0) {
                    Intent intent = new Intent(getActivity(), SearchJobListActivity.class);
                    intent.putExtra("city_id", cityId);
                    intent.putExtra("job_title", search_by_name.getText().toString());
                    intent.putExtra("job_type", jobType);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SearchJobListActivity.class);
                    intent.putExtra("city_id", cityId);
                    intent.putExtra("job_title", "");
                    intent.putExtra("job_type", jobType);
                    startActivity(intent);
                }
            } else {

                // Without a pick, the typed city name is resolved through the database; an
                // unmatched name stops the search with a toast.
                if (search_by_location.getText().toString().length() > 0
                        && search_by_name.getText().toString().length() > 0) {

                    cityId = dbHelper.getCityId(BaaraApplication.sharedpreferences.getString(CV.DEVICE_LANGUAGE, ""), search_by_location.getText().toString());
                    Log.i("log_tag", "city_id :" + cityId);

                    if (!cityId.equalsIgnoreCase("")) {
                        Intent intent = new Intent(getActivity(), SearchJobListActivity.class);
                        intent.putExtra("city_id", cityId);
                        intent.putExtra("job_title", search_by_name.getText().toString());
                        intent.putExtra("job_type", jobType);
                        startActivity(intent);
                    }else{

                        CM.showToast(getActivity(), "You have entered wrong City name");
                    }
                } else if (search_by_location.getText().toString().length() == 0
                        && search_by_name.getText().toString().length() > 0) {
                    Intent intent = new Intent(getActivity(), SearchJobListActivity.class);
                    intent.putExtra("city_id", "");
                    intent.putExtra("job_title", search_by_name.getText().toString());
                    intent.putExtra("job_type", jobType);
                    startActivity(intent);
                } else if (search_by_location.getText().toString().length() > 0
                        && search_by_name.getText().toString().length() == 0) {

                    // A city alone must also resolve to an id before the search opens.
                    cityId = dbHelper.getCityId(BaaraApplication.sharedpreferences.getString(CV.DEVICE_LANGUAGE, ""), search_by_location.getText().toString());
                    Log.i("log_tag", "city_id :" + cityId);

                    if (!cityId.equalsIgnoreCase("")) {
                        Intent intent = new Intent(getActivity(), SearchJobListActivity.class);
                        intent.putExtra("city_id", cityId);
                        intent.putExtra("job_title", "");
                        intent.putExtra("job_type", jobType);
                        startActivity(intent);
                    } else {
                        CM.showToast(getActivity(), getResources().getString(R.string.search_empty_alert));
                    }
                } else if(search_by_name.getText().toString().length() > 0){
                    CM.showToast(getActivity(), getResources().getString(R.string.search_empty_alert));
                }  else{
                    // Reached when both fields are empty.
                    CM.showToast(getActivity(), getResources().getString(R.string.search_blank_alert));
                }
            }
        } else {
            // For the other types, an id from a pick or an earlier lookup is reused, and only an
            // empty id triggers a lookup of the current text.
            if (cityId.equalsIgnoreCase("")) {
                cityId = dbHelper.getCityId(BaaraApplication.sharedpreferences.getString(CV.DEVICE_LANGUAGE, ""), search_by_location.getText().toString());
            }

            // The search goes ahead when the city resolved or the field is empty; for example, an
            // unknown typed name shows no_city_record_found with that name, while an empty field
            // sends an empty city_id.
            if (cityId.isEmpty() && (search_by_location.getText().toString().length() != 0)) {
                CM.showToast(getActivity(), getString(R.string.no_city_record_found, search_by_location.getText().toString()));
            } else {
                Intent intent = new Intent(getActivity(), SearchJobListActivity.class);
                intent.putExtra("city_id", cityId);
                intent.putExtra("job_title", search_by_name.getText().toString());
                intent.putExtra("job_type", jobType);
                startActivity(intent);
            }
        }
    }

}
