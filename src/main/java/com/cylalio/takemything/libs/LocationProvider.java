/*
 * Wraps a GoogleApiClient for the fused location API and reports positions to a single
 * LocationCallback. The caller constructs it, calls connect(), and later calls disconnect();
 * connection outcomes arrive asynchronously through onConnected and onConnectionFailed. Once
 * connected, and only when both fine and coarse location permissions are granted, it either
 * delivers the last known location once or, when none is known, requests periodic updates. Those
 * updates reach the callback through onLocationChanged until disconnect() removes them.
 */
package com.cylalio.takemything.libs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Connects to Google Play location services and passes received
 * locations on to a {@link LocationCallback}.
 */
public class LocationProvider implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener
{
    public static final String TAG = LocationProvider.class.getSimpleName();

    /**
     * Request code given to startResolutionForResult; the Activity receives it again with the
     * resolution's result.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    public interface LocationCallback {
        public void handleNewLocation(Location location);
    }

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    /**
     * Used for the permission checks and, when it is an Activity, for starting a connection
     * resolution.
     */
    private Context mContext;

    public LocationProvider(Context context, LocationCallback callback) {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mLocationCallback = callback;

        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10000) // 10 seconds
                .setFastestInterval(1000); // 1 second
        this.mContext = context;
    }

    /**
     * Nothing is requested until this runs; the result comes back later in onConnected or
     * onConnectionFailed.
     */
    public void connect() {
        mGoogleApiClient.connect();
    }

    public void disconnect() {
        // Updates are removed only from a connected client; when not connected, the call does
        // nothing.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    /*
     * Called by Location Services when the request to connect the
     * client finishes successfully.
     */
    @Override
    public void onConnected(Bundle dataBundle) {

        Log.i(TAG, "Location services connected.");
        // Both permissions must be granted; if either is missing, only an error is logged and the
        // callback receives nothing for this connection.
        boolean gotLocationaccess = ActivityCompat.checkSelfPermission(this.mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this.mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;


        if(gotLocationaccess) {
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                    mGoogleApiClient);
            // With a cached fix, the callback gets exactly that one location and no updates are
            // requested; updates start only when no fix is cached.
            if (mLastLocation == null) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
                        this );
            } else {
                // Get the last location measured by the device and pass it to the callback:
                mLocationCallback.handleNewLocation(mLastLocation);
            }
        }else {
            Log.e(TAG, "NO LOCATION PERMISSION!");
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A resolution can only be started from an Activity; with any other context, or with an
        // error that has no resolution, only the error code is logged.
        if (connectionResult.hasResolution() && mContext instanceof Activity) {
            try {
                connectionResult.startResolutionForResult((Activity)mContext,
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update requested in onConnected arrives here, and the 1 second fastest interval
        // caps how often that can happen.
        mLocationCallback.handleNewLocation(location);
    }
}
