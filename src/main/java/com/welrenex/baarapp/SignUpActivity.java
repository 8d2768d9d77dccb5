/*
 * Collects name, surname, email, mobile number and password, then registers the user with the
 * webservice. A click on the register button first asks CM.applyMarshmallowPermission for
 * READ_PHONE_STATE under request code 100. When the permission is already granted, its callback
 * validates and registers at once. Otherwise onRequestPermissionsResult repeats the same
 * validate-then-register step once the user answers. A successful reply stores the returned user
 * id in the shared preferences and closes the screen.
 */
package com.welrenex.baarapp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welrenex.baarapp.common.CM;
import com.welrenex.baarapp.common.CV;
import com.welrenex.baarapp.interfaceimpl.OnPermissionAlreadyGrant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {
    EditText register_UserName, register_surname, register_emailid, register_password, register_mobile_number;
    Button register_button;
    /**
     * normalLoginPermission and normalLoginMessage hold one entry each, in matching order, and are
     * always passed together to CM.applyMarshmallowPermission.
     */
    String normalLoginPermission[] = {
            Manifest.permission.READ_PHONE_STATE
    };
    String normalLoginMessage[] = {
            "Phone State"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        init();
    }

    private void init() {
        // init all editTexts
        register_UserName = (EditText) findViewById(R.id.register_UserName);
        register_surname = (EditText) findViewById(R.id.register_surname);
        register_emailid = (EditText) findViewById(R.id.register_emailid);
        register_mobile_number = (EditText) findViewById(R.id.register_mobile_number);
        register_password = (EditText) findViewById(R.id.register_password);

        register_button = (Button) findViewById(R.id.register_button);
        register_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_button:
                try {
                    // Request code 100 must match the case in onRequestPermissionsResult, which
                    // handles the answer when the permission is not yet granted. Exceptions thrown
                    // while requesting are caught and only printed.
                    CM.applyMarshmallowPermission(this, normalLoginPermission, normalLoginMessage, 100, new OnPermissionAlreadyGrant() {
                        @Override
                        public void onPermssionAlreadyGranted() {
                            if (validateFeilds()) {
                                CM.showProgressDialog(SignUpActivity.this);
                                registeUser();
                            } else {
                                // validateFeilds has already shown a toast naming the specific
                                // problem, so a failed check shows two toasts in turn.
                                CM.showToast(SignUpActivity.this, getResources().getString(R.string.invalid_fields));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing one message for
     * it: name, surname, email presence, email format via CM.isValidEmail, mobile, then password.
     * Returns true only when all pass. For example, an empty surname gives the empty_surname toast
     * and false without ever checking the email.
     */
    private boolean validateFeilds() {
        if (register_UserName.getText().toString().length() > 0) {
            if (register_surname.getText().toString().length() > 0) {
                if (register_emailid.getText().toString().length() > 0) {
                    if(CM.isValidEmail(register_emailid.getText().toString())) {
                        if (register_mobile_number.getText().toString().length() > 0) {
                            if (register_password.getText().length() > 0) {
                                return true;
                            } else {
                                CM.showToast(SignUpActivity.this, getResources().getString(R.string.empty_password));
                            }
                        } else {
                            CM.showToast(SignUpActivity.this, getResources().getString(R.string.empty_mobile));
                        }
                    }else {
                        CM.showToast(SignUpActivity.this,getResources().getString(R.string.invalid_email_address));
                    }
                } else {
                    CM.showToast(SignUpActivity.this, getResources().getString(R.string.empty_emailid));
                }
            } else {
                CM.showToast(SignUpActivity.this, getResources().getString(R.string.empty_surname));
            }
        } else {
            CM.showToast(SignUpActivity.this, getResources().getString(R.string.empty_user_name));
        }
        return false;
    }

    /**
     * This method will call volley webservice to register user
     */
    private void registeUser() {

        // Values are trimmed and captured in final locals, so getParams sends what the fields held
        // when registration started, even if they are edited later.
        final String username = register_UserName.getText().toString().trim();
        final String surname = register_surname.getText().toString().trim();
        final String email = register_emailid.getText().toString().trim();
        final String mobile_number = register_mobile_number.getText().toString().trim();
        final String password = register_password.getText().toString().trim();
        Log.i("log_tag", "gcm registration id :" + BaaraApplication.sharedpreferences.getString(CV.GCM_REGISTRATION_ID, ""));
        StringRequest postRequest = new StringRequest(Request.Method.POST, CV.WEBSERVICE_URL + CV.METHODNAME_REGISTER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("log_tag", "register response : " + response);
                        CM.dismissDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Status is compared as a string, so both "1" and a numeric 1, which
                            // getString turns into "1", count as success.
                            if (jsonObject.getString("status").equalsIgnoreCase("1")) {
                                // user registered successfully
                                SharedPreferences.Editor editor = BaaraApplication.sharedpreferences.edit();
                                editor.putString(CV.USER_ID, jsonObject.getString("userid"));
                                // commit writes synchronously, so the user id is stored before
                                // finish returns to the previous screen.
                                editor.commit();
                                finish();
                            } else {
                                // Any other status shows the server message and keeps the form
                                // open for another try.
                                Toast.makeText(SignUpActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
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
                        Toast.makeText(SignUpActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(CV.REGISTRATION_USERNAME, username);
                params.put(CV.REGISTRATION_SURNAME, surname);
                params.put(CV.REGISTRATION_EMAIL, email);
                params.put(CV.REGISTRATION_MOBILE, mobile_number);
                params.put(CV.REGISTRATION_PASSWORD, password);
                // The device id and the stored GCM registration id are sent along with the form
                // values; the GCM id is empty if none was saved.
                params.put(CV.REGISTRATION_DEVICE_ID, CM.getDeviceId(SignUpActivity.this));
                params.put(CV.GCM_ID, BaaraApplication.sharedpreferences.getString(CV.GCM_REGISTRATION_ID, ""));
                // only the parameter names are logged, never the password
                Log.i("log_tag", "Register parameters : " + params.keySet().toString());

                return params;
            }
        };
        RequestQueue queue = CM.getRequestQueue(this);
        queue.add(postRequest);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // The map is seeded with READ_PHONE_STATE as granted and then overwritten by the
                // actual results. If the result arrays come back empty, the seeded value stays and
                // registration goes ahead.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    if (validateFeilds()) {
                        CM.showProgressDialog(SignUpActivity.this);
                        registeUser();
                    } else {
                        CM.showToast(SignUpActivity.this, getResources().getString(R.string.invalid_fields));
                    }
                } else {
                    // When the permission is denied, a positive count from
                    // CM.checkNeverAskAgainList only shows a denial toast. A count of 0 instead
                    // offers a dialog whose OK button calls CM.goToSettings.
                    int countBlock = CM.checkNeverAskAgainList(this, normalLoginPermission);
                    if (countBlock > 0) {
                        Toast.makeText(SignUpActivity.this, "You denied the permission", Toast.LENGTH_SHORT).show();
                    } else {
                        CM.showMessageOKCancel(SignUpActivity.this, "Go to setting and give permission", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CM.goToSettings(SignUpActivity.this);
                            }
                        });
                    }
                }
            }
            break;
        }
    }
}
