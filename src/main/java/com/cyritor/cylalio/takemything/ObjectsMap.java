/*
 * Shows delivery objects as markers on a Google map and lets a transporter request to carry one.
 * onCreate asks for the map asynchronously; onMapReady then binds every view, wires the listeners
 * and draws any JSON passed in the starting intent. Later lists come from NearObjects tasks
 * (refresh, range change, restart, notification) and reach addObjectsToMap through
 * onTaskCompleted(String). The objects array and each marker's title, its index in that array,
 * must stay in step, so each redraw clears the map first. The request parameters are held in one
 * array; the range slider overwrites one of its entries.
 */
package com.cyritor.cylalio.takemything;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cylalio.takemything.libs.AskToTransport;
import com.cylalio.takemything.libs.NearObjects;
import com.cylalio.takemything.libs.OnTaskCompleted;
import com.cylalio.takemything.libs.PreferenceValues;
import com.cylalio.takemything.libs.StaticUtils.AnimateMenu;
import com.cylalio.takemything.libs.StaticUtils.StaticVars;
import com.cylalio.takemything.libs.StaticUtils.ViewComponentHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectsMap extends FragmentActivity implements OnMapReadyCallback, OnTaskCompleted {

    /**
     * Array of objects now drawn on the map; a marker's title is its index here, so onMarkerClick
     * reads from this array and it is replaced on every redraw.
     */
    JSONArray objects;
    JSONObject objectsJSON;
    RelativeLayout noObjectsToCarry;
    RelativeLayout optionBottomBarLayout;
    RelativeLayout optionTopBarLayout;
    RelativeLayout optionButton_bar;
    RelativeLayout optionButton_menu;
    TextView changeRegistrationText;
    ImageView changeRegistrationButton;
    TextView changeObjectText;
    ImageView changeObjectButton;
    TextView changeTransportText;
    ImageView changeTransportButton;
    SeekBar rangeBar;
    RelativeLayout objectsToCarryLayout;
    RelativeLayout successOverlay;
    RelativeLayout topMapButtonsLayout;
    TextView maxStartRange;
    TextView objectsCarryUpText;
    TextView objectsCarryLowText;
    TextView objectsCarryOK;
    TextView noObjectOk;
    TextView happyText;
    TextView OkTransportRequest;
    GoogleMap map;
    View rootView;
    ScrollView overlay;
    Button transportObject;
    Button cancelTransport;
    Button refresh;
    Button homeButton;
    TextView objectNameText;
    TextView pickupAddressText;
    TextView deliveryAddressText;
    TextView priceText;
    TextView weightText;
    TextView widthText;
    TextView deliveryDateText;
    TextView noteText;
    String[] cordinates;
    Activity activity;

    /**
     * Request parameters for NearObjects, taken from the "params" intent extra in onMapReady;
     * index 2 holds the search range and is overwritten by the slider.
     */
    private String[] receivedParams;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_objects_map);
        Intent i = getIntent();
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later, and all view fields are assigned there, so they stay null until
        // the map is ready.
        mapFragment.getMapAsync(this);
        activity = this;
        cordinates = i.getStringArrayExtra("coordinates");
    }


    @Override
    public void onPause(){
        super.onPause();
        // Saves the slider position in default shared preferences each time the activity pauses;
        // commit writes it before returning.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("optionMaxRange",StaticVars.optionMaxRange);
        editor.commit();
    }

    @Override
    public void onRestart() {
         super.onRestart();
        Log.v("onRestart","objectsMap");
        // On returning to this screen the list is fetched again with the stored parameters, and
        // the result arrives in onTaskCompleted(String).
        NearObjects nearObjects = new NearObjects(activity);
        nearObjects.setListener(this);
        nearObjects.setRequestFromMap(true);
        nearObjects.execute(getReceivedParams());
    }


    /**
     * Parses a response of the form {"objects":[...]}, redraws one marker per entry at its pickup
     * coordinates, and shows either the "objects to carry" or the "no objects" notice.
     */
    public void addObjectsToMap(GoogleMap googleMap, String jsonResult){
        try {
            objectsJSON = new JSONObject(jsonResult);
            JSONObject objectJSON;
            objects =  objectsJSON.getJSONArray("objects");
            // Clearing removes markers from an earlier list, whose index titles would otherwise
            // point into the wrong array.
            googleMap.clear();
            // Only one of the two notices is visible after this; onMapReady hides both before the
            // first call.
            if(objects.length()>0){
                noObjectsToCarry.setVisibility(View.INVISIBLE);
                objectsToCarryLayout.setVisibility(View.VISIBLE);
            }else {
                objectsToCarryLayout.setVisibility(View.INVISIBLE);
                noObjectsToCarry.setVisibility(View.VISIBLE);
            }
            for(int i=0;i<objects.length();i++){
                objectJSON = objects.getJSONObject(i);

                String currentLon = objectJSON.getString("pickup_longitude");
                String currentLat = objectJSON.getString("pickup_latitude");
                Log.v("the "+i+" lat is ", currentLat);
                Log.v("the "+i+" long is ", currentLon);

                // Coordinates arrive as strings; a value that is not a number throws
                // NumberFormatException, which ends the loop.
                LatLng currentLatLng = new LatLng(new Double(currentLat),new Double(currentLon));
                Log.v("single object is ", objectJSON.toString());

                // The title is the loop index as text, e.g. the third object gets "2", which
                // onMarkerClick turns back into an index.
                googleMap.addMarker(new MarkerOptions().title("" + i).position(currentLatLng)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.object_icon));
                // The camera centres only on the last object, at zoom level 7; earlier objects may
                // be off screen.
                if(i==(objects.length()-1)) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 7));
                }
            }
        } catch (JSONException | NumberFormatException e) {

        }

    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The blue my-location dot is enabled only when both fine and coarse location are granted.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            googleMap.setMyLocationEnabled(true);
        }
        final Intent i = getIntent();
        String jsonResult = i.getStringExtra("jsonResult");
        // Bundle.getBoolean gives false when the key is absent, so a normal launch skips the fetch
        // below.
        Boolean fromNotification = i.getExtras().getBoolean("fromNotification");
        Log.v("ObjectsMap ","fromNotification :" + fromNotification.toString());
        if(fromNotification){
            Log.v("ObjectsMap ","fromNotification true");
            NearObjects nearObjects = new NearObjects(this);
            nearObjects.setListener(this);
            nearObjects.setRequestFromMap(true);
            nearObjects.execute(getReceivedParams());
        }

        rootView = getWindow().getDecorView().findViewById(R.id.map);
        overlay = (ScrollView)findViewById(R.id.overlay);
        successOverlay = (RelativeLayout)findViewById(R.id.successOverlay);
        if(overlay!=null) {
            Log.v("the Overlay not ", "null");
        }else{
            Log.v("the Overlay is ", "null");
        }
        objectNameText = (TextView)findViewById(R.id.objectOwnerNameText);
        pickupAddressText = (TextView)findViewById(R.id.objectOwnerSurnameText);
        deliveryAddressText = (TextView)findViewById(R.id.objectOwnerPhoneText);
        priceText = (TextView)findViewById(R.id.priceText);
        weightText = (TextView)findViewById(R.id.weightText);
        widthText = (TextView)findViewById(R.id.objectCodeText);
        deliveryDateText = (TextView)findViewById(R.id.objectNameText);
        noteText = (TextView)findViewById(R.id.noteText);
        // The success overlay's text and OK button are looked up inside that overlay rather than
        // in the whole window.
        happyText = (TextView)successOverlay.findViewById(R.id.transportRequestText);
        OkTransportRequest = (TextView)successOverlay.findViewById(R.id.OkTransportRequest);


        transportObject = (Button)findViewById(R.id.confirmTransporter);
        cancelTransport = (Button)findViewById(R.id.cancelTransport);
        refresh = (Button)findViewById(R.id.refresh);
        optionBottomBarLayout = (RelativeLayout) findViewById(R.id.optionBottomBarLayout);
        optionTopBarLayout = (RelativeLayout) findViewById(R.id.optionTopBarLayout);
        objectsToCarryLayout = (RelativeLayout) findViewById(R.id.objectsToCarry);
        topMapButtonsLayout = (RelativeLayout) findViewById(R.id.topMapButtonsLayout);
        noObjectsToCarry = (RelativeLayout) findViewById(R.id.noObjectsToCarry);
        noObjectOk = (TextView)noObjectsToCarry.findViewById(R.id.noObjectsOK);
        optionButton_bar = (RelativeLayout) optionBottomBarLayout.findViewById(R.id.optionButton_bar);
        optionButton_menu = (RelativeLayout) optionTopBarLayout.findViewById(R.id.optionButton_menu);
        changeRegistrationText = (TextView) optionTopBarLayout.findViewById(R.id.changeRegistration);
        changeRegistrationButton = (ImageView) optionTopBarLayout.findViewById(R.id.changeRegistrationButton);
        changeObjectText = (TextView) optionTopBarLayout.findViewById(R.id.changeObject);
        changeObjectButton = (ImageView) optionTopBarLayout.findViewById(R.id.changeObjectnButton);
        changeTransportText = (TextView) optionTopBarLayout.findViewById(R.id.changeTransport);
        changeTransportButton = (ImageView) optionTopBarLayout.findViewById(R.id.changeTransportButton);
        rangeBar = (SeekBar) optionTopBarLayout.findViewById(R.id.rangeBar);
        maxStartRange = (TextView) optionTopBarLayout.findViewById(R.id.maxStartRange);
        objectsCarryUpText = (TextView) objectsToCarryLayout.findViewById(R.id.textView);
        objectsCarryLowText = (TextView) objectsToCarryLayout.findViewById(R.id.textView2);
        objectsCarryOK = (TextView) objectsToCarryLayout.findViewById(R.id.happyImageUpdate);
        homeButton = (Button) topMapButtonsLayout.findViewById(R.id.finalConfirmTransporter);

        objectsCarryUpText.setText(R.string.objectsToCarry);
        objectsCarryLowText.setText(R.string.objectsToCarryMap);
        objectsCarryOK.setText("Ok");

         /* initial setup*/
         optionTopBarLayout.setVisibility(View.INVISIBLE);

           /*
        *Passed google map as argument
         */
         map = googleMap;
        // Kept in a local so the anonymous listeners below can pass the activity as the
        // NearObjects listener; inside them, this would be the listener.
        final ObjectsMap objectsMap = this;

        setReceivedParams(i.getStringArrayExtra("params"));

        // Both notices start hidden; addObjectsToMap then makes exactly one of them visible.
        objectsToCarryLayout.setVisibility(View.INVISIBLE);
        noObjectsToCarry.setVisibility(View.INVISIBLE);

        // Without a passed result the map stays empty until a fetch completes.
        if(jsonResult!=null) {
           addObjectsToMap(googleMap,jsonResult);
        }//end if jsonResult not null




        cancelTransport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                overlay.setVisibility(View.INVISIBLE);

            }
        });
        optionButton_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimateMenu.bottomDownToUp(ObjectsMap.this,optionTopBarLayout);
            }
        });
        optionButton_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimateMenu.bottomUpToDown(ObjectsMap.this,optionTopBarLayout);
            }
        });


        // The text and the icon of each menu entry open the same screen with the same "true" edit
        // extra, keyed by a string resource.
        changeRegistrationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(v.getContext(),RegisterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(v.getContext().getString(R.string.editRegisteration), "true");
                v.getContext().startActivity(intent);
            }
        });
        changeRegistrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(view.getContext(),RegisterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(view.getContext().getString(R.string.editRegisteration), "true");
                view.getContext().startActivity(intent);
            }
        });
        changeObjectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(v.getContext(),InsertActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(v.getContext().getString(R.string.editObject), "true");
                v.getContext().startActivity(intent);
            }
        });
        changeObjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(view.getContext(),InsertActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(view.getContext().getString(R.string.editObject), "true");
                view.getContext().startActivity(intent);
            }
        });
        changeTransportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(v.getContext(),TransportActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(v.getContext().getString(R.string.editTransport), "true");
                v.getContext().startActivity(intent);
            }
        });
        changeTransportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(view.getContext(),TransportActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(view.getContext().getString(R.string.editTransport), "true");
                view.getContext().startActivity(intent);
            }
        });
        objectsCarryOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                objectsToCarryLayout.setVisibility(View.INVISIBLE);
            }
        });
        // Closes this screen and starts MainActivity in a new task, clearing the existing one,
        // since back navigation is disabled here.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        noObjectOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noObjectsToCarry.setVisibility(View.INVISIBLE);
            }
        });

        // Refresh fetches again with the current parameters, including any range the slider has
        // written into them.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NearObjects nearObjects = new NearObjects(activity);
                nearObjects.setListener(objectsMap);
                nearObjects.setRequestFromMap(true);
                nearObjects.execute(getReceivedParams());
            }
        });

        // Restores the slider from the shared static value, the same value onPause saves.
        maxStartRange.setText(String.valueOf(StaticVars.optionMaxRange));
        rangeBar.setProgress(StaticVars.optionMaxRange);
        rangeBar.setOnSeekBarChangeListener(new SeekBarInner(this));

        try {
            // Tapping a marker fills the detail overlay from the matching JSON entry and arms the
            // confirm button for that object.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                // Held on the listener object, so it keeps the id of the last marker whose details
                // loaded, and the confirm button reads it when pressed.
                String objectId = "";
                @Override
                public boolean onMarkerClick(final Marker marker) {
                    Log.v("GoogleMapActivity ", "onMarkerClick " + marker.getTitle());
                    try {
                        // Turns the marker title back into an index, e.g. "2" reads objects[2].
                        JSONObject thisObject = objects.getJSONObject(new Integer(marker.getTitle()));
                        objectId = thisObject.getString("id");
                        Log.v("the json name is ", thisObject.getString("name"));
                        if(objectNameText!=null) {
                            Log.v("the TextView not ", "null");
                        }else{
                            Log.v("the TextView is ", "null");
                        }
                        objectNameText.setText(thisObject.getString("name"));
                        pickupAddressText.setText(thisObject.getString("pickup_address"));
                        deliveryAddressText.setText(thisObject.getString("delivery_address"));
                        priceText.setText(thisObject.getString("price_for_service"));
                        weightText.setText(thisObject.getString("weight"));
                        widthText.setText(thisObject.getString("max_width"));
                        noteText.setText(thisObject.getString("note"));
                        deliveryDateText.setText(thisObject.getString("delivery_date"));
                        overlay.setVisibility(View.VISIBLE);
                    } catch (Exception ignored) {

                    }

                    // The confirm listener is replaced on each marker click, so it always sends
                    // the objectId current at press time.
                    transportObject.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    overlay.setVisibility(View.INVISIBLE);
                                    PreferenceValues preferenceValues = new PreferenceValues(v.getContext());
                                    String accessToken = preferenceValues.getAccessToken();
                                    String transporterId = preferenceValues.getIdOfTransport();
                                    // Request order is access token, transporter id, object id.
                                    String[] sendTransportRequest = new String[]{accessToken,
                                            transporterId,
                                            objectId
                                    };
                                    Log.v("the object id is ",objectId);
                                    AskToTransport askToTransport = new AskToTransport(v.getContext());
                                    askToTransport.execute(sendTransportRequest);
                                    // The success overlay appears as soon as the task is started,
                                    // not after it finishes.
                                    successOverlay.setVisibility(View.VISIBLE);

                                }
                            });
                    OkTransportRequest.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            successOverlay.setVisibility(View.INVISIBLE);
                            overlay.setVisibility(View.INVISIBLE);
                        }
                    });
                    // Returning true consumes the tap, so the map does not open its own info
                    // window or move the camera.
                    return true;
                }
            });
        }catch(Exception e){

        }

        ViewComponentHandler.disableMenuOptionItem(this, changeObjectText,changeObjectButton);

    }
    /**
     * Reacts to the range slider: it shows the value while dragging and fetches again when the
     * user lets go.
     */
    class SeekBarInner implements SeekBar.OnSeekBarChangeListener{
        ObjectsMap objectsMap;
        public SeekBarInner(ObjectsMap objectsMap){
            this.objectsMap=objectsMap;
        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Shows the raw slider value with a "KM" suffix, not the scaled range sent in the
            // request.
            maxStartRange.setText(String.valueOf(progress)+" KM");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Scales progress linearly, e.g. progress 40 gives ratio 0.4 and a range of 20.0, sent
            // as "20.0".
            int rangeOption = seekBar.getProgress();
            double ratio = rangeOption;
            ratio = ratio/100;
            // scale the 0-100 progress onto a range of up to 50
            double newRange = ratio*50;
            NearObjects nearObjects = new NearObjects(activity);
            nearObjects.setListener(objectsMap);
            nearObjects.setRequestFromMap(true);
           String[] params = getReceivedParams();
           // Writes into the same array getReceivedParams returns, so refresh and onRestart also
           // use this range afterwards.
           params[2]=new Double(newRange).toString();
           // The raw progress, not the scaled range, is what gets stored and later saved in
           // onPause.
           StaticVars.optionMaxRange = rangeOption;
           nearObjects.execute(params);
        }
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled
    }

    @Override
    public void onTaskCompleted() {

    }

    public String[] getReceivedParams() {
        // Returns the held array itself, not a copy, so changes by callers persist.
        return receivedParams;
    }

    public void setReceivedParams(String[] receivedParams) {
        this.receivedParams = receivedParams;
    }


    @Override
    public void onTaskCompleted(String result) {
        // Every NearObjects result started here redraws the map through addObjectsToMap, which
        // needs map and the notice views from onMapReady.
        addObjectsToMap(map, result);
    }

}
