// Stand-in for the PayPal SDK's PaymentActivity: no PayPal servers here, so every payment answers unpaid: on create
// it sets RESULT_CANCELED and finishes. Only a test hands back an approved PaymentConfirmation (see that class).
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

public final class PaymentActivity extends Activity {
    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
    public static final int RESULT_EXTRAS_INVALID = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
