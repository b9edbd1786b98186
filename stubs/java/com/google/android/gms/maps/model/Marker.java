// Stand-in for the Google Maps Marker: a title and position shown as one entry (a TextView) of the
// map's plain list rendering; its icon, when set, is drawn at the start of that entry.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.widget.TextView;

public final class Marker {
    private final String title;
    private final LatLng position;
    private final TextView entry;
    private BitmapDescriptor icon;

    /** Made by the map stand-in; entry is the view showing this marker, or null. */
    public Marker(MarkerOptions options, TextView entry) {
        this.title = options.getTitle();
        this.position = options.getPosition();
        this.entry = entry;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        if (entry != null) {
            try {
                entry.setCompoundDrawablesWithIntrinsicBounds(icon == null ? 0 : icon.resourceId, 0, 0, 0);
            } catch (Resources.NotFoundException e) {
                // unknown drawable: the icon is only kept
            }
        }
    }
}
