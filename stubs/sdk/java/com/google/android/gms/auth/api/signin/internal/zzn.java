// Stand-in for Google Play services' internal sign-in client (zzn): holds the options the client was built with,
// registered under Auth.zzecx by GoogleApiClient.Builder.addApi.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class zzn {
    private final GoogleSignInOptions options;

    public zzn(GoogleSignInOptions options) {
        this.options = options;
    }

    public GoogleSignInOptions zzabk() {
        return options;
    }
}
