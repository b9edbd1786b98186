// Stand-in for the fused location FusedLocationProviderApi: answers from the platform
// LocationManager (its newest last known location, and every update of its enabled providers,
// forwarded on the main looper).
// A SecurityException from the platform means no location.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Takes the newest fix of any provider, disabled ones included, by time alone.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        if (manager == null) {
            return null;
        }
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no location from this provider
            }
        }
        return newest;
    }

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                    LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = locationManager(client);
        if (manager == null) {
            return;
        }
        android.location.LocationListener forwarder = listener::onLocationChanged;
        forwarders.put(listener, forwarder);
        for (String provider : manager.getProviders(true)) {
            try {
                // The LocationRequest is ignored: updates come as often as each provider sends
                // them, whereas the real API paces them by the request's intervals and priority.
                manager.requestLocationUpdates(provider, 0L, 0f, forwarder, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // no updates from this provider
            }
        }
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        LocationManager manager = locationManager(client);
        if (forwarder != null && manager != null) {
            manager.removeUpdates(forwarder);
        }
    }
}
