// Stand-in for the PayPal SDK's PayPalService: no PayPal servers here, so the service has nothing to do but exist
// (the app starts it with its configuration and stops it).
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class PayPalService extends Service {
    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
