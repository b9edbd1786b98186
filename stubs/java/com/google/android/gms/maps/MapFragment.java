// Stand-in for the Google Maps MapFragment: a platform fragment whose view is a FrameLayout holding
// the map's plain rendering (a vertical LinearLayout of marker entries, centred); views nested in the
// layout's <fragment> tag are added to that FrameLayout.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        LinearLayout markerList = new LinearLayout(inflater.getContext());
        markerList.setOrientation(LinearLayout.VERTICAL);
        markerList.setGravity(Gravity.CENTER_HORIZONTAL);
        // centred in the map area, clear of the bars the map screens lay over its top and bottom
        frame.addView(markerList, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        map = new GoogleMap(markerList);
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
        return frame;
    }

    /** Hands the map to the callback on the main thread, once the fragment's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        deliver(callback);
    }

    private void deliver(OnMapReadyCallback callback) {
        mainHandler.post(() -> {
            if (map != null) {
                callback.onMapReady(map);
            } else {
                waiting.add(callback);
            }
        });
    }
}
