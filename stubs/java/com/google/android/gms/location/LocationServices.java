// Stand-in for the fused location LocationServices: the Api to add to a GoogleApiClient and the
// FusedLocationProviderApi entry point.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
