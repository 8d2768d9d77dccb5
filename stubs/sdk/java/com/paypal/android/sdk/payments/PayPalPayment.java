// Stand-in for the PayPal SDK's PayPalPayment: what is to be paid (amount, currency, description, intent);
// Parcelable, as it travels in an Intent extra.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * Holds the four payment fields as given. Both toJSONObject and the parcel carry the amount as its
 * plain decimal string, and createFromParcel reads the four strings back in the order
 * writeToParcel wrote them.
 */
public final class PayPalPayment implements Parcelable {
    public static final String PAYMENT_INTENT_ORDER = "order";

    private final BigDecimal amount;
    private final String currencyCode, shortDescription, paymentIntent;

    public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent) {
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.shortDescription = shortDescription;
        this.paymentIntent = paymentIntent;
    }

    String getPaymentIntent() {
        return paymentIntent;
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("amount", amount.toPlainString()).put("currency_code", currencyCode)
                .put("short_description", shortDescription).put("intent", paymentIntent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(amount.toPlainString());
        out.writeString(currencyCode);
        out.writeString(shortDescription);
        out.writeString(paymentIntent);
    }

    public static final Creator<PayPalPayment> CREATOR = new Creator<PayPalPayment>() {
        @Override
        public PayPalPayment createFromParcel(Parcel in) {
            return new PayPalPayment(new BigDecimal(in.readString()), in.readString(), in.readString(), in.readString());
        }

        @Override
        public PayPalPayment[] newArray(int size) {
            return new PayPalPayment[size];
        }
    };
}
