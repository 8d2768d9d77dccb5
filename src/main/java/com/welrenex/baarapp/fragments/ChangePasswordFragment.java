/*
 * Collects the old, new and confirmed passwords, checks them on the device, and posts them with
 * the stored user id through Volley. onClick runs its checks in order and shows a toast for the
 * first one that fails. When every check passes and the device is online, it shows a progress
 * dialog and queues the POST; both Volley listeners dismiss that dialog. On a parseable reply the
 * server's message is toasted, and the screen closes only when the reply's status equals
 * CV.LOGIN_RESPONSE_SUCCESS.
 */
package com.welrenex.baarapp.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welrenex.baarapp.BaaraApplication;
import com.welrenex.baarapp.R;
import com.welrenex.baarapp.common.CM;
import com.welrenex.baarapp.common.CV;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Change password screen (an activity, started from the settings). The old password is checked by
 * the server; the screen closes when the server answers status 1.
 */
public class ChangePasswordFragment extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    EditText oldPassword, newPassword, confirmPassword;
    Button changePasswordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initViews();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.change_password_title));
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        oldPassword = (EditText) findViewById(R.id.et_old_password);
        newPassword = (EditText) findViewById(R.id.et_new_password);
        confirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        changePasswordButton = (Button) findViewById(R.id.btn_change_password);
        changePasswordButton.setOnClickListener(this);
        setSupportActionBar(toolbar);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_change_password) {
            // Checks stop at the first failure, so an empty old password is reported even when the
            // other fields are also empty or do not match.
            if (oldPassword.getText().toString().length() == 0) {
                CM.showToast(this, getResources().getString(R.string.change_password_empty_old));
            } else if (newPassword.getText().toString().length() == 0) {
                CM.showToast(this, getResources().getString(R.string.change_password_empty_new));
            } else if (confirmPassword.getText().toString().length() == 0) {
                CM.showToast(this, getResources().getString(R.string.change_password_empty_confirm));
            } else if (!newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
                CM.showToast(this, getResources().getString(R.string.change_password_mismatch));
            } else if (CM.isInternetOn(this)) {
                CM.showProgressDialog(this);
                callChangePasswordWebservice(oldPassword.getText().toString(), newPassword.getText().toString());
            } else {
                CM.showToast(this, getResources().getString(R.string.check_internet));
            }
        }
    }

    private void callChangePasswordWebservice(final String oldPasswordText, final String newPasswordText) {
        // The body is the form parameters from getParams below. They hold the strings captured at
        // the tap, so editing the fields afterwards does not change the request.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CV.WEBSERVICE_URL + CV.METHODNAME_CHANGE_PASSWORD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("log_tag", CV.METHODNAME_CHANGE_PASSWORD + " : " + response);
                        // The dialog is dismissed before parsing, so a malformed reply cannot
                        // leave it on screen.
                        CM.dismissDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The JSON keys come from string resources. A missing key throws, the
                            // exception is only printed, and the screen stays open.
                            CM.showToast(ChangePasswordFragment.this, jsonObject.getString(getResources().getString(R.string.message)));
                            // Any other status keeps the screen open, so the user can correct the
                            // fields and try again.
                            if (jsonObject.getDouble(getResources().getString(R.string.status)) == CV.LOGIN_RESPONSE_SUCCESS) {
                                finish();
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
                        // Network and HTTP failures show Volley's error text as a long toast, and
                        // the screen stays open.
                        Toast.makeText(ChangePasswordFragment.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The user id is "" when none is stored, and the request is sent anyway.
                params.put(CV.CHANGE_PASSWORD_USER_ID, BaaraApplication.sharedpreferences.getString(CV.USER_ID, ""));
                params.put(CV.CHANGE_PASSWORD_OLD_PASSWORD, oldPasswordText);
                params.put(CV.CHANGE_PASSWORD_NEW_PASSWORD, newPasswordText);
                // only the parameter names are logged, never the passwords
                Log.i("log_tag", "change password parameters : " + params.keySet().toString());
                return params;
            }
        };
        RequestQueue requestQueue = CM.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
