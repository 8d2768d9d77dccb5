// Stand-in for Google Play services' Auth: the sign-in API, its client key (zzecx) and GoogleSignInApi, which is
// the project's own signin.internal.zzc.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzc;
import com.google.android.gms.auth.api.signin.internal.zzn;
import com.google.android.gms.common.api.Api;

public final class Auth {
    private Auth() {
    }

    public static final Api.ClientKey zzecx = new Api.ClientKey();

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<GoogleSignInOptions>(zzecx,
            new Api.ClientBuilder<GoogleSignInOptions>() {
                @Override
                public Object build(GoogleSignInOptions options) {
                    return new zzn(options);
                }
            });

    public static final GoogleSignInApi GoogleSignInApi = new zzc();
}
