/*
 * Groups stateless helpers for the screens together with two pieces of shared static state: one
 * request queue and one progress dialog. getRequestQueue builds the queue lazily and hands the
 * same one to every caller. showProgressDialog and dismissDialog work as a pair on a single field,
 * so at most one progress dialog is tracked. The permission helpers share the work with the
 * calling activity: applyMarshmallowPermission requests, and the activity's result callback can
 * use checkNeverAskAgainList and goToSettings when a denial is permanent.
 */
package com.welrenex.baarapp.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welrenex.baarapp.interfaceimpl.OnPermissionAlreadyGrant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Common static helpers: permissions, progress dialog, toasts, validation, popups, device id, date
 * reformatting and file paths of picked content.
 */
public class CM {

    /**
     * Null whenever no progress dialog has been shown since the last dismissDialog.
     */
    private static ProgressDialog progressDialog;
    /**
     * Built on first use and reused for the rest of the process.
     */
    private static RequestQueue requestQueue;

    /** The app's one request queue, so that no screen starts dispatcher threads of its own. */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // The application context is used, so the queue holds no activity that might be
            // destroyed.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Calls back at once when every permission is already granted. Otherwise the missing ones are
     * requested with requestCode, and the activity's onRequestPermissionsResult carries on. When the
     * user has denied one before, a dialog first names what is needed (from messages).
     */
    public static void applyMarshmallowPermission(final Activity activity, String[] permissions, String[] messages,
                                                  final int requestCode, OnPermissionAlreadyGrant onPermissionAlreadyGrant) {
        // missing collects the permissions still to request; rationale collects the messages of
        // those the user denied before. messages must match permissions index for index and be at
        // least as long.
        final List<String> missing = new ArrayList<String>();
        List<String> rationale = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permissions[i]);
                // This is true only after an earlier denial without "never ask again", so
                // first-time requests and permanent denials add no message.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    rationale.add(messages[i]);
                }
            }
        }
        // There are three outcomes. If all are granted, the callback runs at once. If there was no
        // earlier denial, the request goes out straight away. Otherwise the dialog runs first and
        // requests only when OK is tapped; Cancel requests nothing and no callback runs.
        if (missing.isEmpty()) {
            onPermissionAlreadyGrant.onPermssionAlreadyGranted();
        } else if (rationale.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        } else {
            // Example: for rationale ["camera", "storage"] the message reads "You need to grant
            // access to camera, storage".
            String message = "You need to grant access to " + rationale.get(0);
            for (int i = 1; i < rationale.size(); i++) {
                message = message + ", " + rationale.get(i);
            }
            showMessageOKCancel(activity, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // missing still holds every missing permission, not only those that produced a
                    // message.
                    ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
                }
            });
        }
    }

    /**
     * Counts the permissions that were denied but may still be asked for. Zero means each denied one
     * is marked "never ask again", so only the app settings can grant it.
     */
    public static int checkNeverAskAgainList(Activity activity, String[] permissions) {
        // Example: two denied permissions both marked "never ask again" leave count at 0. A
        // permission never asked for also gives false, so the result is only meaningful after a
        // denial.
        int count = 0;
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                count++;
            }
        }
        return count;
    }

    /** Opens this app's page in the system settings. */
    public static void goToSettings(Activity activity) {
        // The package Uri picks this app's details page rather than the general settings list.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static void showMessageOKCancel(Context context, String message, DialogInterface.OnClickListener okListener) {
        // The negative button has no listener, so Cancel only closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /** Shows the one progress dialog, replacing any that is still showing. */
    public static void showProgressDialog(Context context) {
        // Dismissing first keeps one tracked dialog; otherwise the old one would stay on screen
        // with nothing left to close it.
        dismissDialog();
        progressDialog = new ProgressDialog(context);
        // It is not cancelable, so only dismissDialog closes it. Every path that shows it must
        // reach dismissDialog, error replies included.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when nothing was showing, so a repeated call does nothing.
        progressDialog = null;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isInternetOn(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and so false. A connected network does not prove the server
        // is reachable.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns CV.Valid when every field has text, else the message at the index of the first empty
     * field.
     */
    public static String Validation(String[] messages, EditText... fields) {
        // messages pairs with fields by index, and text is trimmed, so a field of only spaces
        // counts as empty. Example: with fields (name, email) and name blank, messages[0] is
        // returned without looking at email.
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getText().toString().trim().length() == 0) {
                return messages[i];
            }
        }
        // Callers compare the result with CV.Valid to tell success from an error message.
        return CV.Valid;
    }

    public static boolean checkEmailFieldValidation(Context context, EditText emailField) {
        // Trims first, so spaces around the address do not fail the match.
        return isValidEmail(emailField.getText().toString().trim());
    }

    public static boolean isValidEmail(String email) {
        // The whole string must match the pattern, so an empty string gives false.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Shows the message with an OK button and returns the shown dialog. */
    public static Dialog showPopupCommonValidation(Context context, String message, boolean cancelable) {
        // The OK listener only dismisses; a caller that must act on close can use the returned
        // dialog.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /** The telephony device id, or the Android id when the device has none. */
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    /** Reformats date from the pattern inFormat to outFormat; a date that does not parse is returned as it is. */
    public static String changeDateFormate(String date, String inFormat, String outFormat) {
        try {
            // Example: with inFormat CV.dateFormate1 and outFormat CV.dateFormate2, a yyyy-MM-dd
            // value comes back as dd-MM-yyyy with day and year swapped. New formatters are built
            // on every call, so no formatter instance is shared between calls.
            return new SimpleDateFormat(outFormat, Locale.getDefault())
                    .format(new SimpleDateFormat(inFormat, Locale.getDefault()).parse(date));
        } catch (ParseException e) {
            // Only a parse failure is caught; a pattern that is not valid still throws.
            return date;
        }
    }

    /** File path of a picked Uri: the path of a file:// Uri, else the DATA column of the content. */
    public static String getPath(Context context, Uri uri) {
        // A file Uri already carries the path. Anything else goes to the content resolver, which
        // gives null when it finds no row.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return getDataColumn(context, uri, null, null);
    }

    /**
     * Like getPath, and also resolves a media document Uri (such as "image:12") of the document
     * picker through the media store.
     */
    public static String getRealPathFromURI_API19(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // The part after the colon is the media store row id, looked up by _ID among the
            // external images.
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=?", new String[]{id});
        }
        return getPath(context, uri);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path = null;
        // Only the DATA column is requested; a null selection means the Uri itself names the row.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                selection, selectionArgs, null);
        if (cursor != null) {
            // Only the first row is read, and an empty cursor leaves path null.
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
            // Closed on both the found and the empty path.
            cursor.close();
        }
        return path;
    }
}
