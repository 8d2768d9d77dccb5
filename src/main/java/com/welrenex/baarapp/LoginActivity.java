/*
 * Sign-in screen that either sends a user with a stored user id straight to MainActivity or offers
 * username/password, Facebook, Google, guest, sign-up and password-reset paths. Every sign-in path
 * ends in loginUser, which posts to the web service and, on success, writes the session into
 * BaaraApplication.sharedpreferences before opening MainActivity. A social login that the server
 * answers with the fail status falls through to CallFacebookRegisterWebservice, which creates the
 * account and stores the session the same way. Each button first passes through a runtime
 * permission check, and the request codes 100, 101 and 1001 route the grant result back to the
 * matching action in onRequestPermissionsResult.
 */
package com.welrenex.baarapp;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.welrenex.baarapp.common.CM;
import com.welrenex.baarapp.common.CV;
import com.welrenex.baarapp.interfaceimpl.OnPermissionAlreadyGrant;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for every button and its own connection callback for the
 * Google client. So onClick switches on view ids, and onConnected/onConnectionSuspended drive the
 * sign-in/sign-out button visibility.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private SignInButton btnSignIn;
    private Button btnSignOut;
    private GoogleApiClient mGoogleApiClient;

    ImageView btn_fb, btn_g_plus;
    CallbackManager callbackManager;
    TextView sign_up, forgetPassword;
    Button logIn;
    TextView log_in_as_guest;
    LoginButton loginButton;
    String deviceId = "";
    EditText loginUserName, loginPassword;
    InterstitialAd mAdMobInterstitialAd;
    /**
     * Assigned in onCreate and read later from request getParams and dialog callbacks, which need
     * an outer reference to this activity.
     */
    private LoginActivity thisActivity;
    /**
     * Holds the reset-dialog text across reopenings, so the dialog can be rebuilt with what the
     * user typed after a validation popup closes.
     */
    String strForgotPassword="";


    /**
     * Permission and label arrays are paired by index; the username/password and Facebook paths
     * need only the phone-state permission.
     */
    String normalLoginPermission[] = {Manifest.permission.READ_PHONE_STATE};
    String normalLoginMessage[] = {"Phone State"};

    /**
     * The Google path asks for two permissions, and onRequestPermissionsResult case 1001 requires
     * both to be granted before calling signIn.
     */
    String googleAccountPermissoinList[] = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS};
    String googleAccountPermissionMessage[] = {"Phone State", "Google+ Account"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before setContentView because the layout inflates the Facebook
        // LoginButton looked up in initViews.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login);


        // The callback runs only when the permission is already held, so the ad is set up only in
        // that case. This call shares request code 100 with the login button, so a grant requested
        // here is handled by the same branch of onRequestPermissionsResult that validates the
        // login fields.
        CM.applyMarshmallowPermission(LoginActivity.this, normalLoginPermission, normalLoginMessage, 100, new OnPermissionAlreadyGrant() {
            @Override
            public void onPermssionAlreadyGranted() {
                mAdMobInterstitialAd = new InterstitialAd(LoginActivity.this);
                mAdMobInterstitialAd.setAdUnitId(getString(R.string.adMob_settitial_unit_id));
                // Reading the device id through TelephonyManager needs READ_PHONE_STATE, which is
                // why this sits inside the permission callback.
                TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                String device_id = tm.getDeviceId();
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(String.valueOf(1))
                        .addTestDevice(device_id)
                        .build();
                mAdMobInterstitialAd.loadAd(adRequest);
                mAdMobInterstitialAd.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        if (mAdMobInterstitialAd.isLoaded()) {
                        }
                    }
                });
            }
        });

        // Set after the permission call above, whose callback does not use it.
        thisActivity = this;

        Log.i("log_tag", "GCM id : " + BaaraApplication.sharedpreferences.getString(CV.GCM_REGISTRATION_ID, ""));

        // Only a stored USER_ID counts as signed in. A guest stores just USER_TYPE, so a guest
        // sees this screen again on the next launch. Calling finish() from onCreate skips onStart,
        // so the Google client that initViews would build is never touched on this path.
        if (!BaaraApplication.sharedpreferences.getString(CV.USER_ID, "").equals("")) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            initViews();
        }
    }

    /**
     * Binds the views, wires listeners and builds the Facebook callback manager and the Google
     * client. It runs only when no user is stored, so every view field stays null on the redirect
     * path.
     */
    private void initViews() {
        logIn = (Button) findViewById(R.id.btn_login);
        loginButton = (LoginButton) findViewById(R.id.login_button);
        log_in_as_guest = (TextView) findViewById(R.id.log_in_as_guest);
        sign_up = (TextView) findViewById(R.id.sign_up);
        loginUserName = (EditText) findViewById(R.id.lg_userName);
        loginPassword = (EditText) findViewById(R.id.lg_password);
        btnSignIn = (SignInButton) findViewById(R.id.btn_sign_in);

        // The visible Facebook and Google images are separate from the SDK buttons; onClick
        // forwards the Facebook image to loginButton.performClick after the permission check.
        btn_fb = (ImageView) findViewById(R.id.btn_fb);
        btn_g_plus = (ImageView) findViewById(R.id.btn_g_plus);
        forgetPassword = (TextView) findViewById(R.id.tv_forgot_password);
        loginButton.setBackgroundResource(R.drawable.login_fb_btn);


        btnSignOut = (Button) findViewById(R.id.btn_sign_out);

        logIn.setOnClickListener(this);
        log_in_as_guest.setOnClickListener(this);
        btn_fb.setOnClickListener(this);
        sign_up.setOnClickListener(this);
        btnSignIn.setOnClickListener(this);
        btnSignOut.setOnClickListener(this);
        btn_g_plus.setOnClickListener(this);

        forgetPassword.setOnClickListener(this);

        /*start facebook login initialization*/
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday", "user_friends"));
        // Must exist before the SDK's activity result arrives; onActivityResult hands every result
        // to it.
        callbackManager = CallbackManager.Factory.create();
        /*end facebook login initialization*/


        /*start google plus login initialization*/
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage ties the client to this activity's lifecycle, and onStart/onStop also
        // connect and disconnect it explicitly.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // The button's scopes come from the same options object the client was built with, so both
        // ask for the email scope.
        btnSignIn.setSize(SignInButton.SIZE_STANDARD);
        btnSignIn.setScopes(gso.getScopeArray());
        /*end Google plus login initialization*/


        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            // A successful Facebook login is followed by a Graph "me" request to get the profile
            // fields needed for loginUser and a possible registration.
            public void onSuccess(final LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                // getString throws when a requested field is absent from the response, for example
                // a profile without an email. The catch then leaves the screen unchanged, with no
                // progress dialog opened.
                GraphRequest request = GraphRequest.newMeRequest(accessToken,
                        new GraphRequest.GraphJSONObjectCallback() {
                            public void onCompleted(final JSONObject object, GraphResponse response) {
                                Log.i("log_tag", "response : " + object.toString());
                                try {
                                    if (CM.isInternetOn(LoginActivity.this)) {
                                        CM.showProgressDialog(LoginActivity.this);
                                        // The social type "fb" makes loginUser send the social id
                                        // instead of the typed credentials. The image URL is empty
                                        // on this path, so a registration from Facebook sends an
                                        // empty SOCIAL_IMAGE.
                                        loginUser("fb", object.getString("id"), object.getString("first_name"), object.getString("last_name"),object.getString("email"),"");
                                    } else {
                                        CM.showToast(LoginActivity.this, getResources().getString(R.string.check_internet));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                // The listed fields must include id, first_name, last_name and email, which the
                // callback above reads.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,link,email,first_name,last_name,gender");
                request.setParameters(parameters);
                request.executeAsync();
            }

            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });


    }

    /**
     * Registers a social account after loginUser got the fail status for it. The second argument
     * is the social type ("fb" or "gp"), passed through from loginUser's first argument, so the
     * order differs from loginUser's own signature.
     */
    private void CallFacebookRegisterWebservice(final String id, final String fb, final String first_name, final String last_name,final String email,final String image_url) {
        Log.i("log_tag", "inside facebook registration");
        // Registration is POSTed with form parameters built lazily in getParams, from the final
        // arguments captured here.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CV.WEBSERVICE_URL + CV.METHODNAME_REGISTER,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        CM.dismissDialog();
                        Log.i("log_tag", fb+" register response : " + response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // Here the status is compared as the string "1", unlike loginUser,
                            // which reads the status as a double. Any other status leaves the user
                            // on this screen.
                            if (jsonObject.getString(getResources().getString(R.string.status)).equalsIgnoreCase("1")) {
                                SharedPreferences.Editor editor = BaaraApplication.sharedpreferences.edit();
                                editor.putString(CV.USER_ID, jsonObject.getString("userid"));
                                // A newly registered social user is always stored as "free". The
                                // names and email come from the social profile, while the photo
                                // comes from the server reply.
                                editor.putString(CV.USER_TYPE, "free");
                                editor.putString(CV.USER_FIRST_NAME,first_name);
                                editor.putString(CV.USER_LAST_NAME,last_name);
                                editor.putString(CV.USER_EMAIL,email);
                                editor.putString(CV.USER_PROFILE_PIC,jsonObject.getString("user_profile_photo"));
                                editor.commit();
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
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
                        Toast.makeText(LoginActivity.this, error.toString(),
                                Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Log.i("log_tag", "inside get params ");
                Map<String, String> params = new HashMap<String, String>();
                params.put(CV.REGISTRATION_USERNAME, first_name);
                params.put(CV.REGISTRATION_SURNAME, last_name);
                params.put(CV.REGISTRATION_EMAIL, email);
                params.put(CV.SOCIAL_ID, id);
                params.put(CV.SOCIAL_TYPE, fb);
                params.put(CV.SOCIAL_IMAGE, image_url);
                // The device id is fetched when Volley builds the body, not when this method is
                // called.
                params.put(CV.REGISTRATION_DEVICE_ID, CM.getDeviceId(thisActivity));
                Log.i("log_tag", "register with social parameters : " + params.toString());
                return params;
            }

        };

        RequestQueue requestQueue = CM.getRequestQueue(this);
        // A 5000 ms timeout with one retry and multiplier 1.0: Volley grows the timeout by itself
        // on retry, so the second attempt waits 10000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        requestQueue.add(stringRequest);

    }

    @Override
    public void onClick(View v) {
        // Every action that needs the phone-state or accounts permission runs its work inside the
        // already-granted callback. A fresh grant is resumed from onRequestPermissionsResult with
        // the same request code.
        switch (v.getId()) {
            case R.id.tv_forgot_password:
                openForgetPasswordDialog("");
                break;

            case R.id.btn_login:
                // Request code 100 links this click to case 100 of onRequestPermissionsResult,
                // which repeats the validation and login below once the permission is granted.
                CM.applyMarshmallowPermission(LoginActivity.this, normalLoginPermission, normalLoginMessage, 100, new OnPermissionAlreadyGrant() {
                    @Override
                    public void onPermssionAlreadyGranted() {
                        if (validateLogin()) {
                            if (CM.isInternetOn(LoginActivity.this)) {
                                CM.showProgressDialog(LoginActivity.this);
                                // An empty social type selects username/password login, and the
                                // remaining empty arguments are ignored on that path.
                                loginUser("", "", "","","","");
                            } else {
                                CM.showToast(LoginActivity.this, getResources().getString(R.string.check_internet));
                            }
                        } else {
                            CM.showToast(LoginActivity.this, getResources().getString(R.string.validate_login_data));
                        }

                    }
                });

                break;
            case R.id.log_in_as_guest:

                // Guest mode stores only the user type and no user id, so onCreate will not
                // auto-skip this screen later.
                SharedPreferences.Editor editor = BaaraApplication.sharedpreferences.edit();
                editor.putString(CV.USER_TYPE, "guest");
                editor.commit();
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            // Code 101 resumes in case 101 of onRequestPermissionsResult, which performs the same
            // click on the SDK button.
            case R.id.btn_fb:
                CM.applyMarshmallowPermission(LoginActivity.this, normalLoginPermission, normalLoginMessage, 101, new OnPermissionAlreadyGrant() {
                    @Override
                    public void onPermssionAlreadyGranted() {
                        if (CM.isInternetOn(LoginActivity.this)) {
                            loginButton.performClick();
                        } else {
                            CM.showToast(LoginActivity.this, getResources().getString(R.string.check_internet));
                        }
                    }
                });

                break;
            case R.id.btn_g_plus:
                // Code 1001 needs both phone-state and accounts permissions before signIn runs.
                CM.applyMarshmallowPermission(LoginActivity.this, googleAccountPermissoinList, googleAccountPermissionMessage, 1001, new OnPermissionAlreadyGrant() {
                    @Override
                    public void onPermssionAlreadyGranted() {
                        signIn();
                    }
                });

                break;

            case R.id.sign_up:

                // Fields are cleared before sign-up; this activity is not finished, so returning
                // shows an empty form.
                clearEditText();
                startActivity(new Intent(this, SignUpActivity.class));
                break;
            // This SDK sign-in button skips the permission check that the btn_g_plus image path
            // goes through.
            case R.id.btn_sign_in:
                signIn();
                break;
            case R.id.btn_sign_out:
                signOut();
                break;

        }
    }

    /**
     * Builds the reset-password dialog with the field prefilled with emailString; it is called
     * with "" from the link and with the previous input when the dialog is rebuilt after a
     * validation popup.
     */
    private void openForgetPasswordDialog(String emailString){

        LayoutInflater li = LayoutInflater.from(thisActivity);
        View promptView = li.inflate(R.layout.dialoge_forget_password_alert, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(thisActivity);

        // set the prompt view on the alert dialog builder
        alertDialogBuilder.setView(promptView);
        // The email field lives in the inflated prompt layout, not in the activity, so it is
        // looked up on promptView.
        final EditText userInput = (EditText) promptView.findViewById(R.id.et_generic_email);
        if(userInput!=null){
            userInput.setText(emailString);
        }
        // set dialog message
        alertDialogBuilder.setTitle(getResources().getString(R.string.reset_password));
        alertDialogBuilder.setMessage(getResources().getString(R.string.fogot_password_enter_email));
        // Not cancelable, so only the two buttons close it. A button click always dismisses an
        // AlertDialog, which is why invalid input rebuilds the dialog instead of keeping it open.
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.send),
                        new DialogInterface.OnClickListener() {

                            // Checks run in order: the common validation (likely emptiness), then
                            // email format, then the request. The first failure shows a popup
                            // whose dismissal reopens the dialog with the trimmed input.
                            public void onClick(DialogInterface dialog, int id) {
                                String strArrValidate[] = {getResources().getString(R.string.error_email)};
                                String strCommonValidate = CM.Validation(strArrValidate, userInput);
                                // The common validation reports success only by returning
                                // CV.Valid; any other string is shown as the error text.
                                if (!strCommonValidate.equalsIgnoreCase(CV.Valid)){
                                    strForgotPassword = userInput.getText().toString().trim();
                                    Dialog dialogValidation = CM.showPopupCommonValidation(LoginActivity.this,strCommonValidate,false);
                                    dialogValidation.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogValidation) {
                                            openForgetPasswordDialog(strForgotPassword);
                                        }
                                    });

                                } else if (!CM.checkEmailFieldValidation(thisActivity, userInput)) {
                                    // Format failure keeps the trimmed text too, so the user can
                                    // correct it rather than retype it.
                                    strForgotPassword = userInput.getText().toString().trim();
                                    Dialog dialogValidation = CM.showPopupCommonValidation(LoginActivity.this, getResources().getString(R.string.error_invalid_email), false);
                                    dialogValidation.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogValidation) {
                                            openForgetPasswordDialog(strForgotPassword);
                                        }
                                    });

                                } else if (strCommonValidate.equalsIgnoreCase(CV.Valid)) {
                                    // Reached only when both checks passed, since the first branch
                                    // already handled the non-Valid case.
                                    dialog.dismiss();
                                    if (!CM.isInternetOn(thisActivity)) {
                                        String msg = getResources().getString(R.string.check_internet);
                                        CM.showPopupCommonValidation(thisActivity, msg, false);
                                    } else {
                                        CM.showProgressDialog(thisActivity);
                                        webCallForgetPassword(userInput.getText().toString());
                                    }

                                }

                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
    /**
     * POSTs the email to the reset method and shows the server's "message" field as a toast; a
     * reply without that field is only logged.
     */
    private void webCallForgetPassword(final String emailAddress){

        // No retry policy is set here, so Volley's default timeout and retry apply, unlike the
        // registration call.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CV.WEBSERVICE_URL + CV.METHODNAME_FORGET_PASSWORD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("log_tag", "forget password response : " + response);
                        CM.dismissDialog();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            CM.showToast(thisActivity,jObj.getString("message"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CM.dismissDialog();
                        Toast.makeText(LoginActivity.this, error.toString(),
                                Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(CV.FORGET_PASSWORD_USER_EMAIL, emailAddress);
                return params;
            }
        };

        RequestQueue requestQueue = CM.getRequestQueue(this);
        // Added to the queue returned by CM.getRequestQueue; the progress dialog shown before this
        // call is dismissed in both listeners.
        requestQueue.add(stringRequest);

    }

    private void clearEditText() {
        loginUserName.setText("");
        loginPassword.setText("");
    }

    /**
     * The first argument is the social type: empty means username/password, while "fb" or "gp"
     * means social login with id. The rest is kept only to pass into registration if the server
     * reports the fail status.
     */
    private void loginUser(final String fb,final String id,final String firstName, final String last_name,final String email,final String imageUrl) {

        String username=null,password=null;
        // Credentials are read here, on the calling thread, because getParams runs later when
        // Volley builds the request body.
        if (fb.length()==0){
            username=loginUserName.getText().toString();
            password=loginPassword.getText().toString();
        }
        // Copied into finals so the anonymous request can read them. They stay null on the social
        // path, where getParams does not use them.
        final String finalUsername = username,finalPassword=password;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CV.WEBSERVICE_URL + CV.METHODNAME_LOGIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.i("log_tag", "login response : " + response);

                            final JSONObject jObj = new JSONObject(response);
                            // The status is read as a double and compared with
                            // CV.LOGIN_RESPONSE_SUCCESS and then CV.LOGIN_RESPONSE_FAIL. Any other
                            // value matches neither branch.
                            if (jObj.getDouble(getResources().getString(R.string.status)) == CV.LOGIN_RESPONSE_SUCCESS) {

                                CM.showToast(LoginActivity.this, jObj.getString(getResources().getString(R.string.message)));
                                SharedPreferences.Editor editor = BaaraApplication.sharedpreferences.edit();
                                editor.putString(CV.USER_ID, jObj.getString("userid"));
                                editor.putString(CV.USER_TYPE, jObj.getString("user_type"));
                                editor.putString(CV.USER_FIRST_NAME,jObj.getString("user_firstname"));
                                editor.putString(CV.USER_LAST_NAME,jObj.getString("user_surname"));
                                editor.putString(CV.USER_EMAIL,jObj.getString("user_email"));
                                editor.putString(CV.USER_PROFILE_PIC,jObj.getString("user_profile_photo"));
                                // Every key is committed together before the device-id update;
                                // commit writes synchronously, so the USER_ID read back on the
                                // next line is the new one.
                                editor.putBoolean("sp_islogin",true);
                                editor.commit();
                                /*updating device id on every successfull login*/
                                if (CM.isInternetOn(thisActivity)) {
                                    // MainActivity is opened from callUpdateDeviceId's listeners,
                                    // so the progress dialog stays up until that call finishes.
                                    callUpdateDeviceId(BaaraApplication.sharedpreferences.getString(CV.USER_ID, ""),BaaraApplication.sharedpreferences.getString(CV.GCM_REGISTRATION_ID,""));
                                } else {
                                    // Logged in already: the device id goes at the next log-in.
                                    CM.dismissDialog();
                                    CM.showToast(LoginActivity.this, getResources().getString(R.string.check_internet));
                                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                    finish();
                                }

                            } else if (jObj.getDouble(getResources().getString(R.string.status)) == CV.LOGIN_RESPONSE_FAIL) {
                                // A fail status for a social login means the account does not
                                // exist yet, so it is registered with the same profile data.
                                // Example: a Facebook user with id "42" gets fail and is
                                // registered with type "fb" and an empty image URL.
                                if(fb.length()>0){
                                    CallFacebookRegisterWebservice(id, fb, firstName,last_name,email,imageUrl);
                                }else{

                                    CM.dismissDialog();
                                    CM.showToast(LoginActivity.this, jObj.getString(getResources().getString(R.string.message)));
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            CM.dismissDialog();
                        }
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CM.dismissDialog();
                        Toast.makeText(LoginActivity.this, error.toString(),
                                Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Social logins always send the type "social" here, whatever the provider. The
                // provider type is sent only by registration.
                if(fb.length()==0){
                    params.put(CV.LOGIN_USERNAME, finalUsername);
                    params.put(CV.LOGIN_PASSWORD, finalPassword);
                }else{
                    params.put(CV.SOCIAL_ID, id);
                    params.put(CV.SOCIAL_TYPE,"social");
                }
                // Device id is sent on both paths.
                params.put(CV.DEVICE_ID, CM.getDeviceId(thisActivity));
                // only the parameter names are logged, never the password
                Log.i("log_tag", "log in parameters : " + params.keySet().toString());
                return params;
            }

        };
        RequestQueue requestQueue = CM.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Sends user id, device id and GCM id after a successful login. Its reply is only logged, and
     * either listener opens MainActivity because the session is already saved.
     */
    private void callUpdateDeviceId(final String userId, final String gcmId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CV.WEBSERVICE_URL + CV.METHODNAME_UPDATE_GCM,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("log_tag", CV.METHODNAME_UPDATE_GCM+" : " + response);
                        CM.dismissDialog();
                        // The progress dialog opened before loginUser is closed here, at the end
                        // of the login chain.
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error text is shown, but the user still proceeds.
                        CM.dismissDialog();
                        Toast.makeText(LoginActivity.this, error.toString(),
                                Toast.LENGTH_LONG).show();
                        // Logged in already: the device id goes at the next log-in.
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(CV.UPDATE_GCM_USER_ID, userId);
                params.put(CV.UPDATE_GCM_DEVICE_ID, CM.getDeviceId(thisActivity));
                params.put(CV.UPDATE_GCM_GCM_ID, gcmId);
                Log.i("log_tag", "update GCM ID  : " + params.toString());
                return params;
            }

        };
        RequestQueue requestQueue = CM.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Checks username before password, so with both empty only the username toast appears. Length
     * is checked without trimming, so a space counts as filled.
     */
    private boolean validateLogin() {
        if (loginUserName.getText().toString().length() > 0) {
            if (loginPassword.getText().toString().length() > 0) {
                return true;
            } else {
                CM.showToast(LoginActivity.this, getResources().getString(R.string.validate_password));
            }
        } else {
            CM.showToast(LoginActivity.this, getResources().getString(R.string.validate_username));
        }
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Connects the Google client on each start; onStop disconnects it only when connected.
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the Facebook callback manager first; only request code 0, the one
        // signIn uses, is then read as a Google sign-in result.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Any successful client connection shows sign-out and hides sign-in, whether or not an
        // account has signed in yet.
        updateUI(true);
    }

    /**
     * Exactly one of the two Google buttons is visible at a time.
     */
    private void updateUI(boolean isSignedIn) {
        if (isSignedIn) {
            btnSignIn.setVisibility(View.GONE);
            btnSignOut.setVisibility(View.VISIBLE);

        } else {
            btnSignIn.setVisibility(View.VISIBLE);
            btnSignOut.setVisibility(View.GONE);
        }
    }

    /**
     * Success continues to getUserProfileImage, which ends in loginUser with type "gp". Failure
     * just resets the buttons.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("log_tag", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {

            // Signed in successfully, fetch the profile image and log in.
            GoogleSignInAccount acct = result.getSignInAccount();
            String personName = acct.getDisplayName();
            String personEmail = acct.getEmail();
            String personId = acct.getId();

            Log.i("log_tag", "Display Name : " + personName + ":: Email : " + personEmail + " : personId : " + personId);
            getUserProfileImage(personId,acct.getDisplayName(),personEmail);


        } else {
            // Signed out, show unauthenticated UI.
            updateUI(false);
        }
    }

    private void getUserProfileImage(final String personId, final String displayName, final String personEmail) {

        // A GET to the profile endpoint built from CV.GOOGLE_PROFILE, the account id and
        // CV.GOOGLE_FIELD_KEY. The reply must hold an "image" object with a "url" string.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, CV.GOOGLE_PROFILE + personId + CV.GOOGLE_FIELD_KEY,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.i("log_tag", "google profile pic service : " + response);

                            JSONObject jsonObject = new JSONObject(response);
                            // A missing key throws JSONException, caught below, so no login is
                            // started and no progress dialog is opened.
                            JSONObject jsonObjectImage = jsonObject.getJSONObject("image");
                            String url = jsonObjectImage.getString("url");

                            // Drops the last two characters and appends "350". For example, a URL
                            // of 30 characters keeps its first 28 and ends in "350". A URL shorter
                            // than two characters throws, and the catch skips the login.
                            url = url.substring(0,url.length()-2) + "350";
                            CM.showProgressDialog(LoginActivity.this);
                            // Google gives a display name only, so it goes in as the first name
                            // and the last name is empty.
                            loginUser("gp",personId,displayName,"",personEmail,url);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Runs after the try/catch, so the buttons switch to signed-in even when
                        // parsing failed.
                        updateUI(true);

                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CM.dismissDialog();
                        Toast.makeText(LoginActivity.this, error.toString(),
                                Toast.LENGTH_LONG).show();
                    }
                }
        );
        RequestQueue requestQueue = CM.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }



    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once and shows the sign-in button until onConnected fires again.
        mGoogleApiClient.connect();
        updateUI(false);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // Request code 0 is what onActivityResult checks to recognise the Google result.
        startActivityForResult(signInIntent, 0);
    }

    private void signOut() {
        // The buttons reset only inside the result callback, whatever status comes back.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        Log.i("log_tag", "sign Out called :" + status.toString());

                        updateUI(false);
                    }
                });
    }

    /**
     * Each case seeds a map with the permissions it needs as granted, then overwrites them with
     * the real results. A permission missing from the arrays, as with empty arrays from an
     * interrupted request, therefore counts as granted.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // Case 100 serves both onCreate and the login button, so a grant always leads to
                // login validation and, if the fields are filled, a login.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for READ_PHONE_STATE
                if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                    if (validateLogin()) {
                        if (CM.isInternetOn(LoginActivity.this)) {
                            CM.showProgressDialog(LoginActivity.this);
                            loginUser("", "","","","","");
                        } else {
                            CM.showToast(LoginActivity.this, getResources().getString(R.string.check_internet));
                        }
                    }
                } else {
                    // A positive count from checkNeverAskAgainList shows a short denial toast;
                    // zero offers a dialog that leads to the app settings.
                    int countBlock = CM.checkNeverAskAgainList(LoginActivity.this, normalLoginPermission);
                    if (countBlock > 0) {
                        Toast.makeText(LoginActivity.this, "You denied the permission", Toast.LENGTH_SHORT).show();
                    } else {

                        CM.showMessageOKCancel(LoginActivity.this, "Go to setting and give permission",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CM.goToSettings(LoginActivity.this);
                                    }
                                });


                    }
                }
            }
            break;

            // Mirrors case 100 but resumes the Facebook button instead of the username/password
            // login.
            case 101: {
                Map<String, Integer> normalParams = new HashMap<String, Integer>();
                // Initial
                normalParams.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    normalParams.put(permissions[i], grantResults[i]);
                // Check for READ_PHONE_STATE
                if (normalParams.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    if (CM.isInternetOn(LoginActivity.this)) {
                        loginButton.performClick();
                    } else {
                        CM.showToast(LoginActivity.this, getResources().getString(R.string.check_internet));
                    }

                } else {
                    // Uses the same phone-state list as case 100, because the Facebook path asks
                    // for that permission alone.
                    int countBlock = CM.checkNeverAskAgainList(LoginActivity.this, normalLoginPermission);
                    if (countBlock > 0) {
                        Toast.makeText(LoginActivity.this, "You denied the permission", Toast.LENGTH_SHORT).show();
                    } else {


                        CM.showMessageOKCancel(LoginActivity.this, "Go to setting and give permission",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CM.goToSettings(LoginActivity.this);
                                    }
                                });


                    }
                }
            }
            break;

            // Both phone-state and accounts must end up granted; one denial is enough to take the
            // denial branch.
            case 1001: {
                Map<String, Integer> googleperms = new HashMap<String, Integer>();
                // Initial
                googleperms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                // Seeding both keys makes a result array that lists only one of them still count
                // the other as granted.
                googleperms.put(Manifest.permission.GET_ACCOUNTS, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    googleperms.put(permissions[i], grantResults[i]);
                // Check for READ_PHONE_STATE and GET_ACCOUNTS
                if (googleperms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && googleperms.get(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                    // Same entry point as the SDK sign-in button, so the result returns through
                    // onActivityResult with code 0.
                    signIn();
                } else {
                    int countBlock = CM.checkNeverAskAgainList(LoginActivity.this, googleAccountPermissoinList);
                    if (countBlock > 0) {
                        Toast.makeText(LoginActivity.this, "You denied the permission", Toast.LENGTH_SHORT).show();
                    } else {
                        CM.showMessageOKCancel(LoginActivity.this, "Go to setting and give permission",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CM.goToSettings(LoginActivity.this);
                                    }
                                });
                    }
                }
            }
            break;
        }
    }

}
