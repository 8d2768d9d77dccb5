/*
 * Shows one job's details, which all arrive as Intent extras, and lets the user apply for, save or
 * share the job. onCreate fills each text view from its extra when present and loads the header
 * image with Picasso, keeping its URL in image_url. Both the apply and save buttons go through
 * callViewJobService, which posts the user id, jobId, the action type and the language, and hides
 * the pressed button on a success or fail status. Sharing reloads image_url as a bitmap, writes it
 * to a PNG and sends it with the title and description; without an image URL, only text is shared.
 */
package com.welrenex.baarapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welrenex.baarapp.common.CM;
import com.welrenex.baarapp.common.CV;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JobFullDetailForPaidUser extends AppCompatActivity implements View.OnClickListener{

    //region variable declaration
    TextView job_description_company_name,job_description_contact_po_box_no,job_description_contract_type,
            job_description_company_address,job_description_company_email,job_description_company_contact_no,
            job_description_type_of_job,job_description_publication_date,job_description_country_name,
            job_description_city_name,job_description_job_title,job_description_job_category,job_description,job_description_job_expiry;
    Toolbar toolbar;
    LinearLayout company_email_ll,job_description_company_contact_no_ll,job_description_contact_po_box_no_ll,job_description_city_name_ll;
    /**
     * Both default to "", so a missing job_id extra sends an empty id, and shareJobs can test
     * image_url with isEmpty.
     */
    String jobId="",image_url="";
    // Picasso holds a target only weakly, so the share target is kept here until it is called.
    Target shareTarget;
    Button apply_job_button,view_full_detail,save_job_button;
    ImageView job_profile_background_image;
    //endregion

    //region onCreate()
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run before the extras are read, because every extra is written straight
        // into a view it looks up, and it installs the toolbar that getSupportActionBar returns.
        setContentView(R.layout.activity_job_full_detail_for_paid_user);
        initViews();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.job_description_string_headding));

        Intent getterIntent=getIntent();

        // Every extra is optional; a missing one leaves the view with whatever text the layout
        // gives it.
        if (getterIntent.hasExtra("job_id"))
        {
            jobId=getterIntent.getStringExtra("job_id");
        }

        if (getterIntent.hasExtra("company_name"))
        {
            job_description_company_name.setText(getterIntent.getStringExtra("company_name"));
        }

        if (getterIntent.hasExtra("company_address"))
        {
            job_description_company_address.setText(getterIntent.getStringExtra("company_address"));
        }

        if (getterIntent.hasExtra("contact_email"))
        {
            job_description_company_email.setText(getterIntent.getStringExtra("contact_email"));
        }

        if (getterIntent.hasExtra("contact_tel_no"))
        {
            job_description_company_contact_no.setText(getterIntent.getStringExtra("contact_tel_no"));
        }

        if (getterIntent.hasExtra("contact_po_box"))
        {
            job_description_contact_po_box_no.setText(getterIntent.getStringExtra("contact_po_box"));
        }

        if (getterIntent.hasExtra("type_of_job"))
        {
            job_description_type_of_job.setText(getterIntent.getStringExtra("type_of_job"));
        }

        if (getterIntent.hasExtra("contract_type"))
        {
            job_description_contract_type.setText(getterIntent.getStringExtra("contract_type"));
        }

        if (getterIntent.hasExtra("publication_date"))
        {
            job_description_publication_date.setText(getterIntent.getStringExtra("publication_date"));
        }

        if (getterIntent.hasExtra("country_name"))
        {
            job_description_country_name.setText(getterIntent.getStringExtra("country_name"));
        }

        if (getterIntent.hasExtra("city_name"))
        {
            job_description_city_name.setText(getterIntent.getStringExtra("city_name"));
        }

        if (getterIntent.hasExtra("job_title"))
        {
            job_description_job_title.setText(getterIntent.getStringExtra("job_title"));
        }

        if (getterIntent.hasExtra("job_category"))
        {
            job_description_job_category.setText(getterIntent.getStringExtra("job_category"));
        }

        // An empty description shows "N.A"; otherwise the text is rendered as HTML.
        if (getterIntent.hasExtra("job_description"))
        {
            // The two-argument fromHtml exists from API 24; older versions use the one-argument
            // form, which gives the legacy rendering.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // for 24 api and more
                job_description.setText(getterIntent.getStringExtra("job_description").length()<=0 ? "N.A" : Html.fromHtml(getterIntent.getStringExtra("job_description"),Html.FROM_HTML_MODE_LEGACY));
            }
            else
            {
                // or for older api
                job_description.setText(getterIntent.getStringExtra("job_description").length()<=0 ? "N.A" : Html.fromHtml(getterIntent.getStringExtra("job_description")));
            }
        }

        if (getterIntent.hasExtra("job_expiry"))
        {
            job_description_job_expiry.setText(getterIntent.getStringExtra("job_expiry"));
        }
//region load image
        if (getterIntent.hasExtra("imageUrl")){
            // An empty URL leaves image_url as "", so sharing falls back to plain text.
            if (!getterIntent.getStringExtra("imageUrl").isEmpty())
            {
                image_url = getterIntent.getStringExtra("imageUrl");
                Picasso.with(this).load(getterIntent.getStringExtra("imageUrl"))
                        .placeholder(R.drawable.baar_placeholder)
                        .into(job_profile_background_image);
            }
            else
            {
                job_profile_background_image.setImageResource(R.drawable.baar_placeholder);
            }
        }
        else
        {
            // With no imageUrl extra, the placeholder is shown and image_url stays "".
            job_profile_background_image.setImageResource(R.drawable.baar_placeholder);
        }
//endregion
    }
    //endregion

    //region initViews()
    private void initViews(){
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        job_description_company_name=(TextView)findViewById(R.id.job_description_company_name);
        job_description_company_address=(TextView)findViewById(R.id.job_description_company_address);
        job_description_company_email=(TextView)findViewById(R.id.job_description_company_email);
        job_description_company_contact_no=(TextView)findViewById(R.id.job_description_company_contact_no);
        job_description_contact_po_box_no=(TextView)findViewById(R.id.job_description_contact_po_box_no);
        job_description_type_of_job=(TextView)findViewById(R.id.job_description_type_of_job);
        job_description_contract_type=(TextView)findViewById(R.id.job_description_contract_type);
        job_description_publication_date=(TextView)findViewById(R.id.job_description_publication_date);
        job_description_country_name=(TextView)findViewById(R.id.job_description_country_name);
        job_description_city_name=(TextView)findViewById(R.id.job_description_city_name);
        job_description_job_title=(TextView)findViewById(R.id.job_description_job_title);
        job_description_job_category=(TextView)findViewById(R.id.job_description_job_category);
        job_description=(TextView)findViewById(R.id.job_description);
        company_email_ll=(LinearLayout)findViewById(R.id.company_email_ll);
        job_description_company_contact_no_ll=(LinearLayout)findViewById(R.id.job_description_company_contact_no_ll);
        job_description_contact_po_box_no_ll=(LinearLayout)findViewById(R.id.job_description_contact_po_box_no_ll);
        job_description_city_name_ll=(LinearLayout)findViewById(R.id.job_description_city_name_ll);
        job_description_job_expiry=(TextView)findViewById(R.id.job_description_job_expiry);
        apply_job_button=(Button)findViewById(R.id.apply_job_button);
        view_full_detail=(Button)findViewById(R.id.view_full_detail);
        save_job_button=(Button)findViewById(R.id.save_job_button);
        job_profile_background_image=(ImageView)findViewById(R.id.job_profile_background_image) ;

        setSupportActionBar(toolbar);
        // The full-detail button is hidden on this screen; only apply and save get listeners.
        view_full_detail.setVisibility(View.GONE);
        apply_job_button.setOnClickListener(this);
        save_job_button.setOnClickListener(this);
    }
    //endregion

    //region onClick()
    @Override
    public void onClick(View view)
    {
        // Both buttons follow the same path and differ only in the type string, which also tells
        // the reply handler which button to hide.
        if (view.getId()==R.id.apply_job_button)
        {
            if (CM.isInternetOn(this)) {
                CM.showProgressDialog(this);
                callViewJobService("apply");
            } else {
                CM.showToast(this, getResources().getString(R.string.internet_connection_error));
            }
        }
        else if (view.getId()==R.id.save_job_button)
        {
            if (CM.isInternetOn(this)) {
                CM.showProgressDialog(this);
                callViewJobService("save");
            } else {
                CM.showToast(this, getResources().getString(R.string.internet_connection_error));
            }
        }
    }
    //endregion

    //region callViewJobService()
    private void callViewJobService(final String applyType)
    {
        // The progress dialog was shown by onClick, and both listeners dismiss it.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                CV.WEBSERVICE_URL+CV.JOB_VIEW_APPLY,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.i("log_tag",CV.JOB_VIEW_APPLY+" : "+response);
                        CM.dismissDialog();
                        try {

                            final JSONObject jObj = new JSONObject(response);

                            // The status is read as a double and compared with CV's success and
                            // fail values; either one hides the pressed button, and any other
                            // value leaves both buttons visible.
                            if (jObj.getDouble(getResources().getString(R.string.save_job_status)) == CV.LOGIN_RESPONSE_SUCCESS)
                            {
                                if(applyType.equalsIgnoreCase("apply"))
                                {
                                    apply_job_button.setVisibility(View.GONE);
                                }
                                else if(applyType.equalsIgnoreCase("save"))
                                {
                                    save_job_button.setVisibility(View.GONE);
                                }
                            }
                            else if (jObj.getDouble(getResources().getString(R.string.save_job_status)) == CV.LOGIN_RESPONSE_FAIL)
                            {
                                if(applyType.equalsIgnoreCase("apply"))
                                {
                                    apply_job_button.setVisibility(View.GONE);
                                }
                                else if(applyType.equalsIgnoreCase("save"))
                                {
                                    save_job_button.setVisibility(View.GONE);
                                }
                            }
                            // The server message is shown whenever the reply parses, whatever its
                            // status; a missing status or message field throws and is only logged.
                            CM.showToast(JobFullDetailForPaidUser.this,jObj.getString("message"));
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On a network or server error, the buttons stay visible so the user can try
                // again.
                CM.dismissDialog();
                Toast.makeText(JobFullDetailForPaidUser.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams()
            {
                // The user id and language come from shared preferences with "" as the default;
                // jobId comes from the job_id extra.
                Map<String, String> params = new HashMap<String, String>();

                params.put(CV.UPDATE_GCM_USER_ID, BaaraApplication.sharedpreferences.getString(CV.USER_ID, ""));
                params.put(CV.JOB_ID_2, jobId);
                params.put(CV.TYPE, applyType);
                params.put(CV.JOBLIST_LANGUAGE, BaaraApplication.sharedpreferences.getString(CV.DEVICE_LANGUAGE, ""));
                return params;
            }
        };
        RequestQueue requestQueue = CM.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }
    //endregion

    //region onCreateOptionsMenu()
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_job_description, menu);
        // Adds the share item handled in onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }
    //endregion

    //region onOptionsItemSelected()
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.share_jobs_menu_item:
                // The toast is shown before shareJobs runs, whichever branch it takes.
                CM.showToast(this,"share jobs");
                shareJobs();
                break;
        }
        return true;
    }
    //endregion

    //region shareJobs()
    public void shareJobs(){
        // With an image URL, the image is loaded again as a bitmap so it can be attached as a
        // file; otherwise a text-only chooser opens at once.
        if (!image_url.isEmpty()) {
            // The load is asynchronous; the chooser opens only from onBitmapLoaded, and a failed
            // load opens nothing because onBitmapFailed is empty.
            Picasso.with(getApplicationContext()).load(image_url).into(shareTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("image/*");
                    // The stream extra may be null if writing the file failed; the subject and
                    // text are still attached.
                    i.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                    i.putExtra(Intent.EXTRA_SUBJECT, job_description_job_title.getText().toString());
                    i.putExtra(Intent.EXTRA_TEXT, job_description.getText().toString());
                    startActivity(Intent.createChooser(i, "Share Job"));
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }
        else{
            // The text-only share uses the current title and description views, so it matches what
            // the screen shows.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, job_description_job_title.getText().toString());
            i.putExtra(Intent.EXTRA_TEXT, job_description.getText().toString());
            startActivity(Intent.createChooser(i, "Share Job"));
        }
    }
    //endregion

    //region getLocalBitmapUri()
    public Uri getLocalBitmapUri(Bitmap bmp)
    {
        // Stays null if the file cannot be written, and the caller passes that null on as the
        // stream.
        Uri bmpUri = null;
        try
        {
            // The app's external pictures directory is used, and the timestamp gives each share
            // its own file name, so earlier files are not overwritten.
            File file =  new File (getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // Yields a file: scheme Uri that points straight at the written path.
            bmpUri = Uri.fromFile(file);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        // Returns the file Uri on success, or null after an IOException.
        return bmpUri;
    }
    //endregion
}
