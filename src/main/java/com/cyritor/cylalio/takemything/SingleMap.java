/*
 * Shows a map screen with two panels, a transport-request panel and a transporter-details panel,
 * whose views are looked up and wired once the map fragment reports that the map is ready. The OK
 * button hides the request panel, and the details button swaps it for the details panel. Tapping
 * the image in the details panel hides that panel. The two task-completion callbacks are empty,
 * and back presses are ignored.
 */
package com.cyritor.cylalio.takemything;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.cylalio.takemything.libs.OnTaskCompleted;

public class SingleMap extends FragmentActivity
        implements OnMapReadyCallback,OnTaskCompleted {

    RelativeLayout transportRequestLayout;
    RelativeLayout transportersDetailsOverlay;
    TextView transporterRequestName;
    Button OKButton;
    Button ShowDetailsButton;
    ImageView transportObject;
    TextView transporterNameText;
    TextView transporterSurnameText;
    TextView transporterPhoneText;
    TextView transporterEmailText;
    View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_single_map);

        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // View lookups wait for onMapReady, so the view fields below stay null until the map has
        // loaded.
        mapFragment.getMapAsync(this);
    }

    /**
     * Empty implementations required by OnTaskCompleted; any results delivered here are discarded.
     */
    @Override
    public void onTaskCompleted(String results) {
    }

    @Override
    public void onTaskCompleted() {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {


        // The panel lookups run inside the view whose id is map, so both panels must be its
        // descendants in fragment_single_map; otherwise findViewById returns null and the calls
        // below throw a NullPointerException.
        rootView = getWindow().getDecorView().findViewById(R.id.map);

        transportRequestLayout = (RelativeLayout) rootView.findViewById(R.id.transportRequestOverlay);
        transportersDetailsOverlay = (RelativeLayout) rootView.findViewById(R.id.transporterDetailsOverlay);

        transporterRequestName = (TextView) transportRequestLayout.findViewById(R.id.transporterRequestName);
        OKButton = (Button) transportRequestLayout.findViewById(R.id.OKButton);

        ShowDetailsButton = (Button) transportRequestLayout.findViewById(R.id.showDetailsButton);

        transportObject = (ImageView) transportersDetailsOverlay.findViewById(R.id.finalConfirmTransporter);
        transporterNameText = (TextView) transportersDetailsOverlay.findViewById(R.id.transporterNameText);
        transporterSurnameText = (TextView) transportersDetailsOverlay.findViewById(R.id.transporterSurnameText);
        transporterPhoneText = (TextView) transportersDetailsOverlay.findViewById(R.id.transporterPhoneText);
        transporterEmailText = (TextView) transportersDetailsOverlay.findViewById(R.id.transporterEmailText);

        // Panels are hidden with INVISIBLE, which keeps their layout space, rather than GONE.
        OKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide the alertDialog
                transportRequestLayout.setVisibility(View.INVISIBLE);
            }
        });

        ShowDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide alert dialog and show the transporter details overlay
                transportRequestLayout.setVisibility(View.INVISIBLE);
                transportersDetailsOverlay.setVisibility(View.VISIBLE);
            }
        });

        transportObject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide the transporters details overlay
                transportersDetailsOverlay.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Leaving out the super call makes the back key do nothing, so the user cannot leave this
     * screen that way.
     */
    @Override
    public void onBackPressed() {

        //Disable back presses
    }
}
