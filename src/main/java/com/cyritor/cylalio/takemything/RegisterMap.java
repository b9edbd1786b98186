/*
 * Shows the registered address on a Google map as a single marker. onCreate loads preference
 * access and requests the map asynchronously; onMapReady reads the saved address JSON, takes its
 * coordinates and centres the camera on them.
 */
package com.cyritor.cylalio.takemything;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cylalio.takemything.libs.PreferenceValues;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterMap extends FragmentActivity implements OnMapReadyCallback {
    JSONObject registerAddressJsonObject;
    JSONObject coordinatesJsonObject;
    PreferenceValues preferenceValues;
    RelativeLayout overlay;
    RelativeLayout successOverlay;
    String[] coordinates = null;
    View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_register_map);
        // Created before the map is requested so onMapReady can read the saved address.
        this.preferenceValues = new PreferenceValues(getApplicationContext()) ;
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);

         Log.v("if code is here "," a");
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {

            // Location display is enabled only when both fine and coarse location are granted.
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                googleMap.setMyLocationEnabled(true);
            }


            rootView = getWindow().getDecorView().findViewById(R.id.map);
            Log.v("if code is here ", " b");

            try {
                // The stored address must be a JSON object holding a "coordinates" object with
                // string "lat" and "lon" fields.
                registerAddressJsonObject = new JSONObject(this.preferenceValues.getRegisterAddress());
                Log.v("the value in preference is ",this.preferenceValues.getRegisterAddress());
                coordinatesJsonObject = registerAddressJsonObject.getJSONObject("coordinates");
                String currentLon = coordinatesJsonObject.getString("lon");
                String currentLat = coordinatesJsonObject.getString("lat");
                Log.v("the long and lat are ",currentLon +" and  "+ currentLat);
                // The coordinate strings are parsed to doubles here.
                LatLng currentLatLng = new LatLng(new Double(currentLat),new Double(currentLon));

                 // Adds one marker titled "location" and centres on it at zoom 7.
                 googleMap.addMarker(new MarkerOptions().title("location").position(currentLatLng)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
                 googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 7));
            } catch (JSONException e) {
                Log.v("something wrong with json value "," saved in memory");
            }



    }
    @Override
    public void onBackPressed() {
        // back navigation is disabled
    }

}
