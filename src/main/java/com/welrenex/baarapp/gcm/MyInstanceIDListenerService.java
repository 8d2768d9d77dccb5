/*
 * Handles Firebase token refreshes. The new token is saved to shared preferences under the
 * registration-id key. If a user id is already stored, the token is also posted to the server
 * along with that user id and a device id. The POST is queued on a Volley queue obtained from CM.
 * Its response is only logged and errors are ignored, so a failed update is not retried here.
 */
package com.welrenex.baarapp.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.welrenex.baarapp.BaaraApplication;
import com.welrenex.baarapp.common.CM;
import com.welrenex.baarapp.common.CV;

import java.util.HashMap;
import java.util.Map;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService
{

    @Override
    public void onTokenRefresh()
    {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d("MyInstanceIDLS", "Refreshed token: " + refreshedToken);

        SharedPreferences.Editor editor = BaaraApplication.sharedpreferences.edit();
        editor.putString(CV.GCM_REGISTRATION_ID, refreshedToken);
        // apply saves to disk asynchronously, but the in-memory preferences already hold the token
        // for any later reads.
        editor.apply();


        // With no stored user id, whether empty or missing, the token is only saved locally.
        if(!BaaraApplication.sharedpreferences.getString(CV.USER_ID, "").equalsIgnoreCase(""))
        {
            callUpdateDeviceId(getApplicationContext(),BaaraApplication.sharedpreferences.getString(CV.USER_ID, ""),refreshedToken);
        }

    }

    private void callUpdateDeviceId(final Context context,final String userId,final String gcmId)
    {
            // Volley sends the map from getParams as the form-encoded body of this POST.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, CV.WEBSERVICE_URL + CV.METHODNAME_UPDATE_GCM, new Response.Listener<String>() {
                @Override
                public void onResponse(String response)
                {
                    Log.i("log_tag",CV.METHODNAME_UPDATE_GCM+" : "+response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(CV.UPDATE_GCM_USER_ID, userId);
                    params.put(CV.UPDATE_GCM_DEVICE_ID,CM.getDeviceId(context));
                    params.put(CV.UPDATE_GCM_GCM_ID,gcmId);
                    return params;
                }
            };

            // The service itself is passed as the context for obtaining the queue.
            RequestQueue requestQueue = CM.getRequestQueue(this);
            requestQueue.add(stringRequest);
    }
}
