/*
 * Lets the signed-in user edit their profile: name, surname, email, mobile, photo, CV and cover
 * letter. On a fresh start it POSTs the stored user id and fills the form from the JSON reply;
 * after recreation the four text fields come from the saved bundle instead. Each pick goes through
 * a storage-permission request and leaves a content URI in a field. The update button sends the
 * text and any picked files as a multipart form on a worker thread. A successful update clears the
 * picks and fetches the profile again, so the form shows what the server stored.
 */
package com.welrenex.baarapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welrenex.baarapp.common.CM;
import com.welrenex.baarapp.common.CV;
import com.welrenex.baarapp.common.CircularImageView;
import com.welrenex.baarapp.common.MultipartUtility;
import com.welrenex.baarapp.interfaceimpl.OnPermissionAlreadyGrant;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileEditActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    EditText editUserName;
    EditText editSurname;
    EditText EditUserEmail;
    EditText editMobile;
    TextView edit_coverletter,edit_cv;
    Button search_cv,edit_profile_update_button,edit_profile_cancel_button,search_coverletter;
    /**
     * Request codes that startActivityForResult uses and onActivityResult matches: 101 for the
     * photo, 102 for the CV, 103 for the cover letter.
     */
    public static int PICK_IMAGE_REQUEST = 101;
    public static int PICKFILE_REQUEST_CODE =102;
    public static int PICKCL_REQUEST_CODE =103;
    /**
     * Permissions requested before any picker opens; normalfileReqestMessage holds a label for
     * each one at the same index.
     */
    String[] normalfileRequestPermission = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    String[] normalfileReqestMessage = {
            "Read external storage",
            "Write External storage"};
    CircularImageView profile_image;
    ImageView profile_image_edit_button;
    /**
     * Content URIs of the latest picks. Null means nothing new was chosen, and uploadMedia then
     * sends no file part for that slot.
     */
    Uri selectedImageUri,selectedCvUri,selectedCoverletterUri;
    String selectedMonth = "",selectedYear = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_profile);
        Log.d("log_tag", "onCreate: ");
        initViews();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.edit_user_profile));

        // A non-null bundle means the activity is being recreated, so the typed values are
        // restored and the server fetch is skipped, which keeps unsaved edits from being
        // overwritten.
        if (savedInstanceState != null) {
            editUserName.setText(savedInstanceState.getString("profile_username"));
            editSurname.setText(savedInstanceState.getString("profile_surname"));
            EditUserEmail.setText(savedInstanceState.getString("profile_email"));
            editMobile.setText(savedInstanceState.getString("profile_mobile"));
        } else {
            if (CM.isInternetOn(this)) {
                // Both listeners in getUserDetailSerivce call CM.dismissDialog, which pairs with
                // this call whether the fetch succeeds or fails.
                CM.showProgressDialog(this);
                Log.i("log_tag", "User ID :" + BaaraApplication.sharedpreferences.getString(CV.USER_ID, ""));
                getUserDetailSerivce();
            } else {
                CM.showToast(this, getResources().getString(R.string.check_internet));
            }
        }

    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        editUserName = (EditText) findViewById(R.id.edit_user_name);
        editSurname = (EditText) findViewById(R.id.edit_surname);
        EditUserEmail = (EditText) findViewById(R.id.edit_email);
        editMobile = (EditText) findViewById(R.id.edit_mobile);
        edit_coverletter = (TextView) findViewById(R.id.edit_coverletter);
        search_cv = (Button) findViewById(R.id.search_cv);
        edit_profile_update_button = (Button) findViewById(R.id.edit_profile_update_button);
        edit_profile_cancel_button = (Button) findViewById(R.id.edit_profile_cancel_button);
        search_coverletter = (Button) findViewById(R.id.search_coverletter);
        profile_image = (CircularImageView) findViewById(R.id.profile_image);
        profile_image_edit_button = (ImageView) findViewById(R.id.profile_image_edit_button);
        edit_cv = (TextView) findViewById(R.id.edit_cv);
        edit_profile_cancel_button.setOnClickListener(this);
        edit_profile_update_button.setOnClickListener(this);
        profile_image_edit_button.setOnClickListener(this);
        search_coverletter.setOnClickListener(this);
        search_cv.setOnClickListener(this);
        // onCreate calls getSupportActionBar right after initViews, so the toolbar has to be
        // installed here first.
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return true;
    }

    /**
     * Volley POST whose only parameter is the stored user id, or an empty string if none is
     * stored. Reply keys are read in order, and getString throws on a missing key, so fields read
     * before it stay filled and the rest keep their old text. An error response only calls
     * CM.dismissDialog and leaves the form as it was.
     */
    void getUserDetailSerivce() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CV.WEBSERVICE_URL + CV.USER_DETAIL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("log_tag", "User detail response : " + response);
                        CM.dismissDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            editUserName.setText(jsonObject.getString("user_fname"));
                            editSurname.setText(jsonObject.getString("user_surname"));
                            EditUserEmail.setText(jsonObject.getString("user_email"));
                            editMobile.setText(jsonObject.getString("user_mobile"));
                            edit_coverletter.setText(jsonObject.getString("user_coverlater"));
                            edit_cv.setText(jsonObject.getString("user_cv"));

                            // Only a non-empty photo URL updates the cached photo, first name and
                            // last name in preferences. With an empty URL the default image is
                            // shown and nothing is written; commit writes synchronously.
                            if(!jsonObject.getString("user_profile_photo").equalsIgnoreCase("")){
                                Picasso.with(UserProfileEditActivity.this).load(jsonObject.getString("user_profile_photo")).placeholder(R.drawable.default_user_image).into(profile_image);
                                SharedPreferences.Editor editor =  BaaraApplication.sharedpreferences.edit();
                                editor.putString(CV.USER_PROFILE_PIC,jsonObject.getString("user_profile_photo"));
                                editor.putString(CV.USER_FIRST_NAME,jsonObject.getString("user_fname"));
                                editor.putString(CV.USER_LAST_NAME,jsonObject.getString("user_surname"));
                                editor.commit();
                            }else {
                                profile_image.setImageResource(R.drawable.default_user_image);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CM.dismissDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(CV.DETAIL_USER_ID, BaaraApplication.sharedpreferences.getString(CV.USER_ID, ""));
                return params;
            }
        };
        // Volley delivers both listeners on the main thread, so they can touch views directly.
        RequestQueue requestQueue = CM.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.edit_profile_update_button) {
            CM.showProgressDialog(this);
            // uploadMedia runs on this new thread, so all of its view updates go through
            // runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadMedia();
                }
            }).start();
        } else if (view.getId() == R.id.edit_profile_cancel_button) {
            finish();
        }else if (view.getId() == R.id.profile_image_edit_button) {
            CM.applyMarshmallowPermission(UserProfileEditActivity.this, normalfileRequestPermission, normalfileReqestMessage, 10002, new OnPermissionAlreadyGrant() {
                @Override
                public void onPermssionAlreadyGranted() {
                    // Checks that some activity handles ACTION_PICK on the external image store
                    // before starting it; with no handler, a toast is shown instead of launching.
                    PackageManager packageManager = getPackageManager();
                    Intent testIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    if(list.size()>0){
                        startActivityForResult(testIntent, PICK_IMAGE_REQUEST);
                    }else {
                        Toast.makeText(UserProfileEditActivity.this,"No app can perform this action",Toast.LENGTH_LONG).show();
                    }

                }
            });
        }else if(view.getId()==R.id.search_cv){
            // Same permission set as the photo button but with code 10001, so
            // onRequestPermissionsResult knows to open the CV picker once access is granted.
            CM.applyMarshmallowPermission(UserProfileEditActivity.this, normalfileRequestPermission, normalfileReqestMessage, 10001, new OnPermissionAlreadyGrant() {
                @Override
                public void onPermssionAlreadyGranted() {
                    // Accepts any MIME type and asks for read access to the returned URI.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent, PICKFILE_REQUEST_CODE);
                }
            });
        }else if(view.getId()==R.id.search_coverletter){
            // Code 10003 marks the cover-letter request, which onRequestPermissionsResult maps to
            // PICKCL_REQUEST_CODE.
            CM.applyMarshmallowPermission(UserProfileEditActivity.this, normalfileRequestPermission, normalfileReqestMessage, 10003, new OnPermissionAlreadyGrant() {
                @Override
                public void onPermssionAlreadyGranted() {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent, PICKCL_REQUEST_CODE);
                }
            });
        }
    }

    /**
     * Runs on the worker thread started in onClick. Any failure while resolving files or sending
     * abandons the whole upload, closes the progress dialog and is shown to the user.
     */
    private void uploadMedia() {

        try {
            String charset = "UTF-8";
            // All three files are resolved before the request is built, so a failure on any path
            // aborts before anything is sent. The photo goes through CM.getRealPathFromURI_API19
            // and the documents through CM.getPath.
            File profilePic = null,cv= null,coverletter= null;

            if (selectedImageUri != null) {
                profilePic = new File(CM.getRealPathFromURI_API19(this, selectedImageUri));
            }
            if (selectedCvUri != null) {
                Log.i("log_tag","uploadMedia: CV path : "+ CM.getPath(this, selectedCvUri));
                cv = new File(CM.getPath(this, selectedCvUri));
            }
            if (selectedCoverletterUri != null) {
                coverletter = new File(CM.getPath(this, selectedCoverletterUri));
            }

            MultipartUtility multipart = new MultipartUtility(CV.WEBSERVICE_URL + CV.JOB_PROFILE_UPDATE, charset);

            // The form always carries the user id from preferences, the four text fields, an empty
            // country code and the experience month and year fields.
            multipart.addFormField(CV.JOB_PROFILE_UPDATE_USER_ID, BaaraApplication.sharedpreferences.getString(CV.USER_ID, ""));
            multipart.addFormField(CV.JOB_PROFILE_UPDATE_USER_NAME,editUserName.getText().toString());
            multipart.addFormField(CV.JOB_PROFILE_UPDATE_USER_SURNAME, editSurname.getText().toString());
            multipart.addFormField(CV.JOB_PROFILE_UPDATE_USER_EMAIL, EditUserEmail.getText().toString());
            multipart.addFormField(CV.JOB_PROFILE_UPDATE_USER_MOBILE, editMobile.getText().toString());
            multipart.addFormField(CV.JOB_PROFILE_UPDATE_COUNTRY_CODE,"");
            multipart.addFormField(CV.JOB_PROFILE_UPDATE_EXP_MONTH, selectedMonth);
            multipart.addFormField(CV.JOB_PROFILE_UPDATE_EXP_YEAR, selectedYear);

            // File parts are added only for URIs picked since the last successful update, so
            // unchanged files are not re-sent.
            if (selectedImageUri != null) {
                multipart.addFilePart(CV.JOB_PROFILE_UPDATE_PROFILE_IMAGE, profilePic);
            }
            if (selectedCvUri != null) {
                multipart.addFilePart(CV.JOB_PROFILE_UPDATE_USER_CV, cv);
            }
            if (selectedCoverletterUri != null) {
                multipart.addFilePart(CV.JOB_PROFILE_UPDATE_USER_COVERLETTER, coverletter);
            }
            // The reply comes back as a list of lines, and each line is parsed on its own below.
            List<String> response = multipart.finish();

            Log.v("log_tag", "SERVER REPLIED:");
            for (String line : response) {

                Log.v("log_tag", "Line : " + line);
                try {
                    // A line that is not a JSON object throws here and is skipped by the inner
                    // catch, so the remaining lines are still handled.
                    final JSONObject jsonObject = new JSONObject(line);
                    // getDouble accepts a number or a numeric string, so both 1 and "1" count as
                    // success. A missing status throws and that line is skipped; any other value
                    // takes the refusal branch.
                    if(jsonObject.getDouble("status") == 1){
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    // Clearing the picks first stops the next update from
                                    // re-sending the same files. The progress dialog is not
                                    // touched here; the refetch's listeners call CM.dismissDialog.
                                    selectedImageUri = null;
                                    selectedCvUri = null;
                                    selectedCoverletterUri = null;

                                    getUserDetailSerivce();
                                    // getString throws if "message" is missing. The catch then
                                    // skips the toast, but the picks are already cleared and the
                                    // refetch has already started.
                                    CM.showToast(UserProfileEditActivity.this,jsonObject.getString("message"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                        }
                        });

                    } else {
                        // A refusal ends the wait and shows the server's reason.
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CM.dismissDialog();
                                // optString does not throw when "message" is absent, unlike
                                // getString in the success branch.
                                CM.showToast(UserProfileEditActivity.this, jsonObject.optString("message"));
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (final Exception e) {
            // e is final so the UI runnable can use it; the toast shows the exception's toString
            // text.
            e.printStackTrace();
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CM.dismissDialog();
                    CM.showToast(UserProfileEditActivity.this, e.toString());
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every branch requires RESULT_OK and a non-null data URI, so a cancelled pick keeps the
        // previous selection.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {

                selectedImageUri = data.getData();
                // Only a local preview; the image is uploaded when the update button is pressed.
                profile_image.setImageURI(selectedImageUri);
            }
        } else if(requestCode == PICKFILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                selectedCvUri = data.getData();
                Log.d("log_tag", "File Uri: " + selectedCvUri);
                // The URI's last path segment is shown as the picked file's label.
                edit_cv.setText(selectedCvUri.getLastPathSegment());
            }

        }else if(requestCode == PICKCL_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                selectedCoverletterUri = data.getData();
                Log.d("log_tag", "File Uri: " + selectedCoverletterUri.toString());
                edit_coverletter.setText(selectedCoverletterUri.getLastPathSegment());
            }

        }
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Codes match those passed to CM.applyMarshmallowPermission in onClick: 10001 for the CV,
        // 10002 for the photo, 10003 for the cover letter.
        switch (requestCode) {

            case 10001:
            case 10003: {
                // The map starts with both permissions marked GRANTED, so a permission missing
                // from the result arrays counts as granted; returned entries overwrite the
                // defaults. For example, if only READ comes back and it is granted, WRITE keeps
                // its default and the picker opens.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // Opens the same any-type content picker as the already-granted path in
                    // onClick.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // 10001 asked for the CV, 10003 for the cover letter.
                    startActivityForResult(intent, requestCode == 10003 ? PICKCL_REQUEST_CODE : PICKFILE_REQUEST_CODE);

                } else {
                    // A positive count from CM.checkNeverAskAgainList gives a short toast. Zero
                    // shows a dialog whose OK button calls CM.goToSettings.
                    int countBlock = CM.checkNeverAskAgainList(this,normalfileRequestPermission);
                    if (countBlock > 0) {
                        Toast.makeText(UserProfileEditActivity.this, "You denied the permission", Toast.LENGTH_SHORT).show();

                    } else {

                        CM.showMessageOKCancel(this, "Go to setting and give permission", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CM.goToSettings(UserProfileEditActivity.this);
                            }
                        });
                    }
                }
                break;
            }

            case 10002: {
                Map<String, Integer> perms = new HashMap<>();
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
                } else {
                    int countBlock = CM.checkNeverAskAgainList(this,normalfileRequestPermission);
                    if (countBlock > 0) {
                        Toast.makeText(UserProfileEditActivity.this, "You denied the permission", Toast.LENGTH_SHORT).show();

                    } else {

                        CM.showMessageOKCancel(this, "Go to setting and give permission", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CM.goToSettings(UserProfileEditActivity.this);
                            }
                        });
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the four text fields are saved. The picked URIs live in fields and are lost if the
        // activity is recreated.
        outState.putString("profile_username", editUserName.getText().toString());
        outState.putString("profile_surname", editSurname.getText().toString());
        outState.putString("profile_email", EditUserEmail.getText().toString());
        outState.putString("profile_mobile", editMobile.getText().toString());

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs only with a non-null bundle and after onStart, so it writes the same four
        // values that onCreate already restored.
        super.onRestoreInstanceState(savedInstanceState);
        editUserName.setText(savedInstanceState.getString("profile_username"));
        editSurname.setText(savedInstanceState.getString("profile_surname"));
        EditUserEmail.setText(savedInstanceState.getString("profile_email"));
        editMobile.setText(savedInstanceState.getString("profile_mobile"));
    }
}
