// Stand-in for Google Play services' GoogleApiClient: no Google servers here. It keeps the client object of each
// added API under that API's key (zza), and connect() only marks it connected (nothing can fail, so no listener
// is ever told).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public final class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final Map<Api.ClientKey, Object> clients;
    private boolean connected;

    private GoogleApiClient(Context context, Map<Api.ClientKey, Object> clients) {
        this.context = context;
        this.clients = clients;
    }

    public Context getContext() {
        return context;
    }

    public Object zza(Api.ClientKey key) {
        return clients.get(key);
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final Context context;
        private final Map<Api.ClientKey, Object> clients = new HashMap<Api.ClientKey, Object>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The activity is ignored too: the SDK connects and disconnects an auto-managed client
         * with the activity's start and stop, while here it stays unconnected until connect() is
         * called.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            // A connection cannot fail here, so the listener would never be called.
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            clients.put(api.key, api.builder.build(options));
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, new HashMap<Api.ClientKey, Object>(clients));
        }
    }
}
