// Stand-in for Google Play services' internal sign-in helpers (zze): no Google servers here. The sign-in intent is
// a plain Intent with action ACTION_SIGN_IN (and the requested scopes in the string-array extra EXTRA_SCOPES) that
// the host answers; the account is read from the result Intent's extras named in GoogleSignInAccount
// (EXTRA_ID "id", EXTRA_EMAIL "email", EXTRA_DISPLAY_NAME "displayName", EXTRA_PHOTO_URL "photoUrl"). Sign-out and
// revoke answer a success Status.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

public final class zze {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SCOPES = "scopes";

    private zze() {
    }

    public static Intent zza(Context context, GoogleSignInOptions options) {
        Scope[] scopes = options.getScopeArray();
        String[] names = new String[scopes.length];
        for (int i = 0; i < scopes.length; i++) {
            names[i] = scopes[i].toString();
        }
        // The context goes unused: the SDK's sign-in intent targets its own sign-in activity,
        // while this one is a bare action the host must answer.
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_SCOPES, names);
    }

    public static GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(GoogleSignInAccount.EXTRA_ID) == null) {
            return new GoogleSignInResult(null);
        }
        String photo = data.getStringExtra(GoogleSignInAccount.EXTRA_PHOTO_URL);
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(GoogleSignInAccount.EXTRA_ID),
                data.getStringExtra(GoogleSignInAccount.EXTRA_EMAIL),
                data.getStringExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME),
                photo == null ? null : Uri.parse(photo)));
    }

    /** Sign-out: nothing is kept signed in here, so it succeeds. */
    public static PendingResult<Status> zza(GoogleApiClient client, Context context, boolean flag) {
        return new PendingResult<Status>(Status.RESULT_SUCCESS);
    }

    /** Revoke access: nothing was granted here, so it succeeds. */
    public static PendingResult<Status> zzb(GoogleApiClient client, Context context, boolean flag) {
        return new PendingResult<Status>(Status.RESULT_SUCCESS);
    }
}
