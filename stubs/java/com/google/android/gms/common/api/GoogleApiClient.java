/*
 * Stand-in for Google Play services' GoogleApiClient, written from its callers (YourOrderActivity,
 * PlaceOrderActivity and ShippingActivity). A plain client: connecting always succeeds, and the
 * connection callback comes on the main thread.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.concurrent.TimeUnit;

public class GoogleApiClient {

    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final ConnectionCallbacks connectionCallbacks;

        public Builder(Context context) {
            this(context, null, null);
        }

        public Builder(Context context, ConnectionCallbacks connectionCallbacks,
                       OnConnectionFailedListener connectionFailedListener) {
            this.connectionCallbacks = connectionCallbacks;
        }

        /**
         * addApi keeps nothing in this stub; the Play services builder records each API, and its
         * build() rejects a client with none.
         */
        public Builder addApi(Api<?> api) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(connectionCallbacks);
        }
    }

    private final ConnectionCallbacks connectionCallbacks;
    private volatile boolean connected;

    private GoogleApiClient(ConnectionCallbacks connectionCallbacks) {
        this.connectionCallbacks = connectionCallbacks;
    }

    public void connect() {
        connected = true;
        if (connectionCallbacks != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (connected) {
                        connectionCallbacks.onConnected(null);
                    }
                }
            });
        }
    }

    /**
     * Returns success at once without waiting, unlike Play services, whose blockingConnect blocks
     * and can fail.
     */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        connected = true;
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }
}
