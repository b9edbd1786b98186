// Stand-in for the Google Play services GoogleApiClient: connect() always succeeds, reporting
// onConnected on the main looper; it keeps the Context the location stand-ins read from.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable reportConnected = this::reportConnected;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.connectionCallbacks = new ArrayList<>(builder.connectionCallbacks);
    }

    /** The Context this client was built with (read by the location stand-ins). */
    public Context getContext() {
        return context;
    }

    /**
     * Connecting never fails and needs no Play services here; onConnected always follows on the
     * main looper, where the real client may report onConnectionFailed instead.
     */
    public void connect() {
        if (!connected) {
            mainHandler.removeCallbacks(reportConnected);
            mainHandler.post(reportConnected);
        }
    }

    private void reportConnected() {
        connected = true;
        for (ConnectionCallbacks callbacks : new ArrayList<>(connectionCallbacks)) {
            callbacks.onConnected(null);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        mainHandler.removeCallbacks(reportConnected);
        connected = false;
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        /** Kept for the callers' sake: connecting never fails here. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * The Api is ignored in this stub, so build() succeeds without any, unlike the real
         * builder, which needs at least one.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
