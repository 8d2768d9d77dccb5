// Stand-in for Google Play services' GoogleSignInOptions: the scopes a sign-in asks for (DEFAULT_SIGN_IN asks for
// "profile", requestEmail adds "email").
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestProfile().build();

    private final List<Scope> scopes;

    private GoogleSignInOptions(List<Scope> scopes) {
        this.scopes = scopes;
    }

    public Scope[] getScopeArray() {
        return scopes.toArray(new Scope[scopes.size()]);
    }

    public static final class Builder {
        private final List<Scope> scopes = new ArrayList<Scope>();

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
        }

        private Builder requestProfile() {
            scopes.add(new Scope("profile"));
            return this;
        }

        public Builder requestEmail() {
            // Calling this twice lists "email" twice here, since scopes are a List, while the SDK
            // keeps them in a set.
            scopes.add(new Scope("email"));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new ArrayList<Scope>(scopes));
        }
    }
}
