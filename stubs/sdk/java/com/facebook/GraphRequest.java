// Stand-in for the Facebook SDK's GraphRequest: no Facebook servers here. The "me" request answers, on the main
// thread (posted), from the account its token carries: the fields named in the "fields" parameter among id,
// first_name, last_name, email and name ("id,name" when none are asked for, as Graph does).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns void and makes no network call, unlike the SDK's, which returns a
     * GraphRequestAsyncTask and can report errors.
     */
    public void executeAsync() {
        Map<String, String> account = new LinkedHashMap<String, String>();
        account.put("id", token.userId);
        account.put("first_name", token.firstName);
        account.put("last_name", token.lastName);
        // Email is answered whenever asked, without the email permission that Graph requires.
        account.put("email", token.email);
        account.put("name", token.firstName + " " + token.lastName);
        Map<String, String> answer = new LinkedHashMap<String, String>();
        for (String field : parameters.getString("fields", "id,name").split(",")) {
            if (account.containsKey(field.trim())) {
                answer.put(field.trim(), account.get(field.trim()));
            }
        }
        final JSONObject object = new JSONObject(answer);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(object, new GraphResponse(object));
            }
        });
    }
}
