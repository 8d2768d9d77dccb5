// Stand-in for the Facebook SDK's FacebookSdk: no Facebook servers here, so there is nothing to initialize
// (the current token and profile live in memory, see AccessToken and Profile).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
        // Nothing to set up: no servers, no stored session.
    }
}
