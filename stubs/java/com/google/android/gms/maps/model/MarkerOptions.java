// Stand-in for the Google Maps MarkerOptions: the title and position of a marker to add.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private String title;
    private LatLng position;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }
}
