/*
 * Implements GoogleSignInApi by handing each call to static methods of zze, passing the client's
 * Context where they need one. Only getSignInIntent reads state from the client: it takes the
 * sign-in options from the zzn that the client returns for Auth.zzecx.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class zzc implements GoogleSignInApi {

    /**
     * Casts the client's zza(Auth.zzecx) result to zzn, so a client whose entry is of another type
     * fails here with a ClassCastException.
     */
    private static GoogleSignInOptions zza(GoogleApiClient googleApiClient) {
        return ((zzn) googleApiClient.zza(Auth.zzecx)).zzabk();
    }

    public final Intent getSignInIntent(GoogleApiClient googleApiClient) {
        return zze.zza(googleApiClient.getContext(), zza(googleApiClient));
    }

    public final GoogleSignInResult getSignInResultFromIntent(Intent intent) {
        return zze.getSignInResultFromIntent(intent);
    }

    public final PendingResult<Status> revokeAccess(GoogleApiClient googleApiClient) {
        return zze.zzb(googleApiClient, googleApiClient.getContext(), false);
    }

    public final PendingResult<Status> signOut(GoogleApiClient googleApiClient) {
        return zze.zza(googleApiClient, googleApiClient.getContext(), false);
    }
}
