// Stand-in for Google Mobile Ads' AdView: no ad network here, so a banner is this plain, blank view.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // The loaded ad is this blank view itself; the app sets no listener on banners, so there is no one to tell.
    }
}
