/*
 * Shows a map preview of a pending action and lets the user confirm or cancel it. The action's
 * data arrives as the "params" string array, and params[14] selects the mode: "insert",
 * "transport" or "register". Confirm hands params to ObjectHandler, TransportHandler or
 * UserManager. Each reports back through the OnTaskCompleted callbacks, which reveal a result
 * overlay. That overlay's OK button either chains to a NearTransporters or NearObjects search, or
 * returns to MainActivity. onMapReady runs on its own once the map is loaded and places the start
 * (and, when present, destination) markers from the same params.
 */
package com.cyritor.cylalio.takemything;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cylalio.takemything.libs.JSONToLongLat;
import com.cylalio.takemything.libs.NearObjects;
import com.cylalio.takemything.libs.NearTransporters;
import com.cylalio.takemything.libs.ObjectHandler;
import com.cylalio.takemything.libs.OnTaskCompleted;
import com.cylalio.takemything.libs.PreferenceValues;
import com.cylalio.takemything.libs.TransportHandler;
import com.cylalio.takemything.libs.UserManager;

import org.json.JSONObject;

public class ConfirmMap extends FragmentActivity implements OnMapReadyCallback,OnTaskCompleted {

    /**
     * Assigned only through setObjectInsertedCode; read in onTaskCompleted() when a fresh insert
     * succeeds, so the new object's code can be shown on the insert overlay.
     */
    private String objectInsertedCode;
    /**
     * Result overlays layered over the map; all are hidden in onCreate and each is made visible by
     * one of the completion callbacks.
     */
    RelativeLayout includedSuccessLAyout,includedSuccessInsertOverlay,includedSuccessUpdateUserOverlay,
            includedSuccessUpdateObjectOverlay,includedSuccessUpdateTransportOverlay,includedNoObjectsLayout ;
    /**
     * Clickable views inside the overlays that act as their OK buttons; each is looked up within
     * its own overlay rather than the whole layout.
     */
    TextView successTransportImage,successInsertOK,successUserUpdateOK,successUpdateObjectOK,
            successUpdateTransportOK,noObjectTextView;
    TextView successCodeText,noObjectsOK;
    /**
     * Background workers built once in onCreate and reused; each has this activity registered as
     * its completion listener.
     */
    TransportHandler transportHandler ;
    ObjectHandler objectHandler ;
    NearObjects nearObjects ;

    JSONObject coordinatesJsonObject ;
    JSONObject registerAddressJsonObject ;

    Button confirm,cancel ;
    /**
     * Action data from the launching intent: index 14 holds the mode, and for insert and transport
     * indexes 15 to 18 hold start latitude, start longitude, destination latitude and destination
     * longitude.
     */
    String[] params ;
    PreferenceValues preferenceValues ;
    /**
     * Built at field initialisation, unlike the other workers, so only its listener and redirect
     * flag are set in onCreate and its context is set on the confirm click.
     */
    UserManager innerUserManager = new UserManager() ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_map);
        preferenceValues = new PreferenceValues(getApplicationContext()) ;
        // initialize variables
        includedSuccessLAyout = (RelativeLayout)findViewById(R.id.successOverlay);
        includedSuccessInsertOverlay = (RelativeLayout)findViewById(R.id.successInsertOverlay);
        includedSuccessUpdateUserOverlay = (RelativeLayout)findViewById(R.id.successUpdateUserOverlay);
        includedSuccessUpdateObjectOverlay = (RelativeLayout)findViewById(R.id.successUpdateObjectOverlay);
        includedSuccessUpdateTransportOverlay = (RelativeLayout)findViewById(R.id.successUpdateTransportOverlay);
        includedNoObjectsLayout = (RelativeLayout)findViewById(R.id.noObjectsLayout);

        // Listeners are registered here, before any execute, so a finished task can reach
        // onTaskCompleted.
        transportHandler =  new TransportHandler(this) ;
        transportHandler.setListener(this);
        successTransportImage = (TextView) includedSuccessLAyout.findViewById(R.id.happyImageUpdate);
        objectHandler = new ObjectHandler(this) ;
        objectHandler.setListener(this);
        successCodeText = (TextView) includedSuccessInsertOverlay.findViewById(R.id.successCodeText);
        successInsertOK = (TextView) includedSuccessInsertOverlay.findViewById(R.id.happyImageInsert);
        successUserUpdateOK = (TextView) includedSuccessUpdateUserOverlay.findViewById(R.id.OkSuccessUpdate);
        successUpdateObjectOK = (TextView) includedSuccessUpdateObjectOverlay.findViewById(R.id.happyImageUpdate);
        successUpdateTransportOK = (TextView) includedSuccessUpdateTransportOverlay.findViewById(R.id.happyImageUpdateTransport);
        noObjectTextView = (TextView) includedNoObjectsLayout.findViewById(R.id.textViewOfNoObject);
        noObjectsOK = (TextView)includedNoObjectsLayout.findViewById(R.id.noObjectsOK);
        innerUserManager.setListener(this);
        nearObjects = new NearObjects(this) ;
        nearObjects.setListener(this);

        confirm = (Button)findViewById(R.id.Confirm) ;
        cancel = (Button)findViewById(R.id.Cancel) ;
        // get parameters from intent
        params = getIntent().getStringArrayExtra("params") ;
        // Diagnostic logging only; it changes no state.
        if(params != null) {
            Log.v("itself is ", params.toString() +" length is "+params.length);
            for (int i = 0; i <params.length ; i++) {
                if(params[i] != null){
                    Log.v("th "+i+"th in onCreate  ", "" + params[i]);
                }
            }
        }
        // Value "true" turns on edit redirect for the object handler and any other value turns it
        // off; when the extra is absent the handler's own default is left in place.
        if(getIntent().getStringExtra(getApplicationContext().getString(R.string.redirectToEditObject)) != null){
            if(getIntent().getStringExtra(getApplicationContext().getString(R.string.redirectToEditObject)).equals("true")){
                objectHandler.setRedirectToEdit(true);
            }else{
                objectHandler.setRedirectToEdit(false);
            }
        }
        // Same rule as above, applied to the transport handler with its own extra key.
        if(getIntent().getStringExtra(getApplicationContext().getString(R.string.redirectToEditTransport)) != null){
            if(getIntent().getStringExtra(getApplicationContext().getString(R.string.redirectToEditTransport)).equals("true")){
                transportHandler.setRedirectToEdit(true);
            }else{
                transportHandler.setRedirectToEdit(false);
            }
        }
        // The user manager takes the flag as the string "true" or "false" and is keyed by the
        // literal "redirectToEdit".
        if(getIntent().getStringExtra("redirectToEdit") != null){
            if(getIntent().getStringExtra("redirectToEdit").equals("true")){
                innerUserManager.setRedirectToEdit("true");
            }else{
                innerUserManager.setRedirectToEdit("false");
            }
        }
        // The map loads asynchronously; marker placement and camera moves wait for onMapReady.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Every overlay starts hidden, so until a task completes only the map and the confirm and
        // cancel buttons are shown.
        includedSuccessLAyout.setVisibility(RelativeLayout.INVISIBLE);
        includedSuccessInsertOverlay.setVisibility(RelativeLayout.INVISIBLE);
        includedSuccessUpdateUserOverlay.setVisibility(RelativeLayout.INVISIBLE);
        includedSuccessUpdateObjectOverlay.setVisibility(RelativeLayout.INVISIBLE);
        includedSuccessUpdateTransportOverlay.setVisibility(RelativeLayout.INVISIBLE);
        includedNoObjectsLayout.setVisibility(RelativeLayout.INVISIBLE);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                innerUserManager.setContext(v.getContext());
                // Disabled before dispatch so a second tap cannot start the same task again;
                // nothing in this class enables it again.
                confirm.setEnabled(false);
                // Dispatches on the mode; a value other than the three known modes starts no task.
                if( params[14].equals("insert") ){
                    objectHandler.execute(params);
                }else{
                    if(params[14].equals("transport")) {
                        Log.v("Code gets to this point ", "inside Confirm 1");
                        transportHandler.execute(params);
                    }else{
                        if(params[14].equals("register")){
                            innerUserManager.execute(params);
                        }
                    }
                }
            }
        });

        // Cancel returns to the form that matches the mode. REORDER_TO_FRONT brings an existing
        // instance of that activity forward instead of stacking a new one.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel.setEnabled(false);
                if(params[14].equals("insert")){
                    Intent intent = new Intent(v.getContext(), InsertActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // The edit flag is passed back only when it was "true", so the form reopens in
                    // edit mode.
                    if("true".equals(getIntent().getStringExtra(v.getContext().getString(R.string.redirectToEditObject)))){
                        intent.putExtra(v.getContext().getString(R.string.editObject),"true") ;
                    }
                    v.getContext().startActivity(intent);
                }else{
                    if(params[14].equals("transport")){
                        Intent intent = new Intent(v.getContext(), TransportActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        if("true".equals(getIntent().getStringExtra(v.getContext().getString(R.string.redirectToEditTransport)))){
                            intent.putExtra(v.getContext().getString(R.string.editTransport),"true") ;
                        }
                        v.getContext().startActivity(intent);
                    }else{
                        if(params[14].equals("register")){
                            Intent intent = new Intent(v.getContext(), RegisterActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // Unlike the other two branches, registration always sets the
                            // editRegisteration extra, to "true" or "false".
                            if(getIntent().getStringExtra("redirectToEdit") != null &&
                                    getIntent().getStringExtra("redirectToEdit").equals("true")){
                                intent.putExtra(v.getContext().getString(R.string.editRegisteration),"true") ;
                            }else{
                                intent.putExtra(v.getContext().getString(R.string.editRegisteration),"false") ;
                            }
                            v.getContext().startActivity(intent);
                        }
                    }
                }

            }
        });

        // Shown after a new transport is saved; it starts the NearObjects search with the same
        // params.
        successTransportImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("code is inside the image clicked of included "," xml ");
                // Hidden before the search starts, so the task cannot be started twice.
                includedSuccessLAyout.setVisibility(RelativeLayout.INVISIBLE);
                    // intiate the task of looking for near object
                nearObjects.execute(params);
            }
        });

        // A new NearTransporters task is created on each click and receives the same params the
        // insert used.
        successInsertOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // intiate the task of looking for near transporters
                NearTransporters nearTransporterTask = new NearTransporters(v.getContext()) ;
                includedSuccessInsertOverlay.setVisibility(RelativeLayout.INVISIBLE);
                nearTransporterTask.execute(params);
            }
        });
        // After an object update, this also hides the confirm and cancel buttons before searching
        // for transporters, leaving only the map.
        successUpdateObjectOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // intiate the task of looking for near transporters
                NearTransporters nearTransporterTask = new NearTransporters(v.getContext()) ;
                includedSuccessUpdateObjectOverlay.setVisibility(RelativeLayout.INVISIBLE);
                cancel.setVisibility(RelativeLayout.INVISIBLE);
                confirm.setVisibility(RelativeLayout.INVISIBLE);
                if(params != null) {
                    Log.v("itself is ", params.toString() +" length is "+params.length);
                    for (int i = 0; i <params.length ; i++) {
                        if(params[i] != null){
                            Log.v("th "+i+"th in onCreate  ", "" + params[i]);
                        }
                    }
                }
                nearTransporterTask.execute(params);
            }
        });

        // finish() closes this screen; NEW_TASK together with CLEAR_TASK makes MainActivity the
        // only activity left in the task.
        successUserUpdateOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                includedSuccessUpdateUserOverlay.setVisibility(RelativeLayout.INVISIBLE);
                finish();
                Intent intentMain = new Intent(v.getContext(), MainActivity.class);
                intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentMain);
            }

        });
        // After a transport update, this starts the NearObjects search just as the new-transport
        // overlay does.
        successUpdateTransportOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                includedSuccessUpdateTransportOverlay.setVisibility(RelativeLayout.INVISIBLE);
                nearObjects.execute(params);
            }
        });
        // Leaves through the same MainActivity reset as the user-update overlay.
        noObjectsOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intentMain = new Intent(v.getContext(), MainActivity.class);
                intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentMain);
            }
        });
    }

    /**
     * Result string callback: "0" means nothing was found; "unsuccessRegister:msg" puts msg into
     * the no-objects overlay; any other result changes nothing. Only the text up to the next colon
     * is shown, so "unsuccessRegister:a:b" displays "a".
     */
    @Override
    public void onTaskCompleted(String results) {
        if(results.equals("0")){
            includedNoObjectsLayout.setVisibility(RelativeLayout.VISIBLE);
        }else {
            String[] paramsResult = results.split(":");
            if(paramsResult[0].equals("unsuccessRegister")){
                noObjectTextView.setText(results.split(":")[1]);
                includedNoObjectsLayout.setVisibility(RelativeLayout.VISIBLE);
            }
        }
    }
    /**
     * Success callback. The overlay is chosen from the mode and from the edit extras, which are
     * read here by literal key names.
     */
    @Override
    public void onTaskCompleted() {
        Log.v("code is inside ", " confirm map completed");
        if( params[14].equals("transport") ){
            if ( "true".equals(getIntent().getStringExtra("redirectToEditTransport")) ){
                includedSuccessUpdateTransportOverlay.setVisibility(RelativeLayout.VISIBLE);
            }else{
                includedSuccessLAyout.setVisibility(RelativeLayout.VISIBLE);
            }
        }
        else {
            // An edit shows the update overlay; a fresh insert shows the insert overlay with the
            // code stored via setObjectInsertedCode.
            if( params[14].equals("insert") ){
                if ( "true".equals(getIntent().getStringExtra("redirectToEditObject")) ){
                    includedSuccessUpdateObjectOverlay.setVisibility(RelativeLayout.VISIBLE);
                }else{
                    // get the inserted object code
                    String code = getObjectInsertedCode() ;
                    // reset visibility layout of the view
                    includedSuccessInsertOverlay.setVisibility(RelativeLayout.VISIBLE);
                    successCodeText.setText(code);
                }
            }
            else{
                // Reached for register or any other mode; an overlay appears only in edit mode,
                // otherwise nothing visible changes.
                if ( "true".equals(getIntent().getStringExtra("redirectToEdit")) ){
                    Log.v("inside onTask Completed","set Visible");
                    includedSuccessUpdateUserOverlay.setVisibility(RelativeLayout.VISIBLE);
                }
            }
        }
    }

    /**
     * Builds the markers and camera view once the map is ready; a failure to read the saved
     * address returns before anything is drawn.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        // get the intent
        Intent intent = getIntent() ;
        // Reads the mode from the params field, while the coordinates below come from a fresh read
        // of the intent extra.
        Log.v("the param 14th is ",params[14]);
        // get the parameters
        String[] newParams = intent.getStringArrayExtra("params") ;
        LatLng objectLatLng = null ;
        LatLng destinationLatLng = null ;
        // Only register drops the destination marker, since it has a single address.
        boolean includeBothMarkers = true ;
        // populate the 2 latlang objects
        if(newParams[14] != null) {
            if (newParams[14].equals("insert")) {
                // Strings are parsed as doubles, latitude first; a value that is not numeric
                // throws NumberFormatException.
                objectLatLng = new LatLng(new Double(newParams[15]), new Double(newParams[16]));
                destinationLatLng = new LatLng(new Double(newParams[17]), new Double(newParams[18]));
            } else {
                if (newParams[14].equals("transport")) {
                    objectLatLng = new LatLng(new Double(newParams[15]), new Double(newParams[16]));
                    destinationLatLng = new LatLng(new Double(newParams[17]), new Double(newParams[18]));
                } else {
                    if (newParams[14].equals("register")) {
                        // Registration has no destination, so only the start marker is drawn and
                        // the bounds hold one point.
                        includeBothMarkers = false ;
                        try {
                            // transform the json to long lat
                            String[] results = JSONToLongLat.transformJSONToLongLat(
                                    "mainAddress",
                                    this.getBaseContext()
                            );
                            // The helper returns longitude at index 0 and latitude at index 1, so
                            // the two are swapped back when LatLng is built, latitude first.
                            String longitude = results[0];
                            String latitude = results[1];
                            Log.v("the long and lat are ", longitude + " and  " + latitude);
                            // store into the newParams
                            newParams[19] = latitude;
                            newParams[20] = longitude;
                            // seeting up the new latlng
                            objectLatLng = new LatLng(new Double(latitude), new Double(longitude));
                        } catch (Exception e) {
                            Log.v("error in processing json ", "happened");
                            // With no saved address there is no point to show.
                            return;
                        }
                    }
                }
            }
            // The my-location layer is turned on only when both fine and coarse location are
            // granted; otherwise the map still shows the markers.
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
            }

            map.addMarker(new MarkerOptions().title("The Start Point").position(objectLatLng));
            if (includeBothMarkers == true)
                map.addMarker(new MarkerOptions().title("The Destination Point").position(destinationLatLng));

            // adjust map to view all the latitude and longtitudes of the addresses
            // for having always the same view.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            // Only non-null points are added; LatLngBounds.Builder.build() throws
            // IllegalStateException if nothing was included.
            if (objectLatLng != null)
                builder.include(objectLatLng);

            if (destinationLatLng != null)
                builder.include(destinationLatLng);

            LatLngBounds bounds = builder.build();

            // Full screen size is passed because newLatLngBounds with explicit dimensions does not
            // wait for the map view to be laid out.
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            // The padding is 12% of the screen width; for example, a width of 1080 px gives
            // (int)(129.6) = 129 px on each edge.
            int padding = (int) (width * 0.12); // offset from edges of the map 12% of screen

            // move the big bound view
            CameraUpdate cuc = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            map.animateCamera(cuc);
        }
        else{
            // Without a mode nothing is drawn, and the map stays at its default view.
            Log.v("the parameters are not provided"," error ");
        }

    }

    /**
     * Returns null until setObjectInsertedCode has been called.
     */
    public String getObjectInsertedCode() {
        return objectInsertedCode;
    }

    /**
     * Stores the code that the success callback later shows after an insert.
     */
    public void setObjectInsertedCode(String objectInsertedCode) {
        this.objectInsertedCode = objectInsertedCode;
    }


}
