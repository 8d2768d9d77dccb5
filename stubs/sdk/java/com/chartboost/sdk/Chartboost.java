// Stand-in for the Chartboost SDK: no ad network here; the lifecycle hooks do nothing and no ad is ever on
// screen to take the back key.
package com.chartboost.sdk;

import android.app.Activity;

public final class Chartboost {
    private Chartboost() {
    }

    /**
     * Always false here; the real Chartboost returns true when it closes an ad.
     */
    public static boolean onBackPressed() {
        return false;
    }

    public static void onStart(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
