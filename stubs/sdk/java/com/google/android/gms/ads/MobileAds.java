// Stand-in for Google Mobile Ads' MobileAds: no ad network here, so there is nothing to initialize.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
        // No ad network to connect to.
    }
}
