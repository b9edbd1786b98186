// Stand-in for the Google Maps GoogleMap: keeps markers and camera, and renders the markers as a
// plain vertical list of tappable TextViews labelled with their titles.
package com.google.android.gms.maps;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final LinearLayout markerList;
    private final List<Marker> markers = new ArrayList<>();
    private CameraUpdate camera;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(LinearLayout markerList) {
        this.markerList = markerList;
    }

    public Marker addMarker(MarkerOptions options) {
        TextView entry = new TextView(markerList.getContext());
        entry.setText(options.getTitle());
        entry.setTextSize(18);
        int padding = (int) (12 * markerList.getResources().getDisplayMetrics().density);
        entry.setPadding(padding, padding, padding, padding);
        final Marker marker = new Marker(options, entry);
        entry.setOnClickListener(v -> {
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(marker);
            }
        });
        markers.add(marker);
        markerList.addView(entry);
        return marker;
    }

    public void clear() {
        markers.clear();
        markerList.removeAllViews();
    }

    /**
     * Only stored; nothing redraws, and animateCamera jumps the same way.
     */
    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    /**
     * Only stored: no location layer appears and there is no permission check, unlike the real
     * map, which throws SecurityException.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }
}
