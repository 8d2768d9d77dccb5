// Stand-in for the PayPal SDK's PaymentConfirmation: nothing here makes one by itself (PaymentActivity answers
// unpaid); only a test's own call builds an approved confirmation with the public constructor and hands it back in
// PaymentActivity.EXTRA_RESULT_CONFIRMATION with RESULT_OK. toJSONObject() is shaped as PayPal's:
// {"response": {"id", "state": "approved", "create_time", "intent", "order_id"}}.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class PaymentConfirmation implements Parcelable {
    private final PayPalPayment payment;
    private final String id, orderId, state, createTime;

    /** An approved confirmation of the payment with PayPal's payment id and order id, made now. */
    public PaymentConfirmation(PayPalPayment payment, String id, String orderId) {
        this(payment, id, orderId, "approved", now());
    }

    private PaymentConfirmation(PayPalPayment payment, String id, String orderId, String state, String createTime) {
        this.payment = payment;
        this.id = id;
        this.orderId = orderId;
        this.state = state;
        this.createTime = createTime;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    public PayPalPayment getPayment() {
        return payment;
    }

    /**
     * The SDK's confirmation JSON also carries "client" and "response_type" beside "response";
     * only "response" is built here.
     */
    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("response", new JSONObject().put("id", id).put("state", state)
                .put("create_time", createTime).put("intent", payment.getPaymentIntent()).put("order_id", orderId));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        payment.writeToParcel(out, flags);
        out.writeString(id);
        out.writeString(orderId);
        out.writeString(state);
        out.writeString(createTime);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation(PayPalPayment.CREATOR.createFromParcel(in), in.readString(),
                    in.readString(), in.readString(), in.readString());
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
