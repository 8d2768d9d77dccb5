/*
 * Runs once per process before any screen opens. It publishes the opened preferences through a
 * static field and writes the language key only when that key is absent, so a value stored later
 * survives restarts.
 */
package com.welrenex.baarapp;

import android.app.Application;
import android.content.SharedPreferences;

import com.welrenex.baarapp.common.CV;

import java.util.Locale;

/**
 * Opens the app's preferences once for every screen and stores the device language ("fr" for a
 * French device, else "en") the first time the app runs.
 */
public class BaaraApplication extends Application {

    public static SharedPreferences sharedpreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedpreferences = getSharedPreferences("baara_preferences", MODE_PRIVATE);

        if (!sharedpreferences.contains(CV.DEVICE_LANGUAGE)) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            // getDisplayLanguage names the language in the default locale's own language, so a
            // French device gives "français". Every other result stores "en".
            if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("français")) {
                editor.putString(CV.DEVICE_LANGUAGE, "fr");
            } else {
                editor.putString(CV.DEVICE_LANGUAGE, "en");
            }
            editor.commit();
        }
    }
}
