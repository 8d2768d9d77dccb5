// Stand-in for Google Mobile Ads' AdListener: told when the (blank) ad of the stand-in has loaded.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
