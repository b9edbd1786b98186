/*
 * Shows transporters on a Google Map from a JSON string passed in the launching intent, and lets
 * the user view a transporter, rate stars and all, and send them a contact request. onCreate only
 * asks the map fragment for the map; all view lookup and listener wiring happens in onMapReady.
 * Each marker's title is its index in the shared transporters array, which the marker click
 * listener uses to read that transporter back. Releasing the range seek bar sends a
 * NearTransporters search whose result comes back through onTaskCompleted and redraws every
 * marker. The chosen range lives in StaticVars and is saved to shared preferences on pause.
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
import com.cylalio.takemything.libs.ContactTransporter;
import com.cylalio.takemything.libs.GetUserProfile;
import com.cylalio.takemything.libs.NearTransporters;
import com.cylalio.takemything.libs.OnTaskCompleted;
import com.cylalio.takemything.libs.PreferenceValues;
import com.cylalio.takemything.libs.StaticUtils.AnimateMenu;
import com.cylalio.takemything.libs.StaticUtils.StaticVars;
import com.cylalio.takemything.libs.StaticUtils.ViewComponentHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so the map fragment reports back into onMapReady, and
 * OnTaskCompleted so NearTransporters results started from the range bar return to this same
 * activity.
 */
public class TransportersMap extends FragmentActivity implements OnMapReadyCallback, OnTaskCompleted {

    /**
     * getClass().getName() gives the fully qualified runtime class name, so a subclass would log
     * under its own name.
     */
    private final String TAG = getClass().getName();

    /**
     * Null until onMapReady runs; onTaskCompleted redraws the markers through this field.
     */
    GoogleMap map;
    Button homeButton;
    JSONObject transportersJSON;
    JSONObject transportersRequestJSON;
    /**
     * Holds the array from the latest addTransportersToMap parse; marker titles are indexes into
     * it, so it must stay the array the current markers were drawn from.
     */
    JSONArray transporters;

    /**
     * Filled on a details click from the confirmed_transports array; only its first entry is ever
     * shown.
     */
    JSONObject singleTransportRequester;
    JSONArray requestTransporters;

    PreferenceValues preferenceValues;

    Button showDetailsButton;
    Button transporterContactButton;
    RelativeLayout overlay;
    RelativeLayout successOverlay;
    TextView OkTransportRequest;
    TextView transporterNameText;

    RelativeLayout showDetailsLayout;
    RelativeLayout requestTransportDetailLayout;
    RelativeLayout optionTopBarLayout;
    RelativeLayout optionBottomBarLayout;
    RelativeLayout topMapButtonsLayout;

    // Get to know if a transport request is confirmed
    String transportersRequest;
    Activity activity;


    /**
     * Taken from the launching intent's "params" extra; every range search reuses this same array,
     * replacing element 2 with the new distance.
     */
    public String[] receivedParams;

    // Text views for the transport requester
    TextView requesterNameText;
    TextView requesterSurnameText;
    TextView requesterEmailText;
    TextView requesterPhoneText;
    /**
     * Read from the same preference as transportersRequest; the literal "empty" means there is no
     * confirmed request and keeps the details button hidden.
     */
    String requestTransportersString;
    ImageView star1;
    ImageView star2;
    ImageView star3;
    ImageView star4;
    ImageView star5;
    TextView noRatingText;
    RelativeLayout optionButton_bar;
    RelativeLayout optionButton_menu;
    TextView changeRegistrationText;
    ImageView changeRegistrationButton;
    TextView changeObjectText;
    ImageView changeObjectButton;
    TextView changeTransportText;
    ImageView changeTransportButton;
    RelativeLayout insert_object_info_popup;
    ImageView popup_close_button;
    /**
     * Its progress is the raw value stored in StaticVars.optionMaxRange; onStopTrackingTouch
     * converts it into the distance sent to the search.
     */
    SeekBar rangeBar;
    TextView maxStartRange;
    View rootView;


    String[] cordinates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_transporters_map);

        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Kept so the inner seek bar class can hand the activity to NearTransporters as its
        // context.
        activity = this;
    }


    @Override
    public void onPause() {
        super.onPause();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefEditor = sharedPref.edit();

        prefEditor.putInt("optionMaxRange", StaticVars.optionMaxRange);

        prefEditor.commit();
    }

    /**
     * Replaces every marker with one per entry of the "transporters" array in the given JSON.
     * Example: three entries give markers titled "0", "1" and "2", and the camera ends on entry 2
     * at zoom 7. An empty array leaves the map blank and the camera where it was.
     */
    public void addTransportersToMap(GoogleMap map, String jsonTransporters) {
        LatLng latLng;
        // Clearing first means a redraw after a range change never keeps markers from the previous
        // search; it also runs when the new JSON then fails to parse, which leaves the map empty.
        map.clear();
        try {
            // Create a JSON from the response
            transportersJSON = new JSONObject(jsonTransporters);

            // Save transporters into a new JSONObject
            transporters = transportersJSON.getJSONArray("transporters");

            String latitude;
            String longitude;

            Log.v("the transportes is ", jsonTransporters);
            for (int i = 0; i < transporters.length(); i++) {

                JSONObject transporter = transporters.getJSONObject(i);
                longitude = transporter.getString("longitude");
                latitude = transporter.getString("latitude");

                Log.v("the "+i+" latitude is ", latitude);
                Log.v("the "+i+" longitude is ", longitude);


                // A non-numeric coordinate throws NumberFormatException, which ends the drawing
                // like a JSONException does.
                latLng = new LatLng(new Double(latitude), new Double(longitude));
                // The marker title holds the index of the transporter in the array
                Marker marker = map.addMarker(new MarkerOptions().title(""+i).position(latLng));
                // Each marker gets the app's own drawable in place of the default pin.
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));

                // Only the last entry positions the camera, so the view centres on whichever
                // transporter comes last in the array.
                if (i == transporters.length() - 1) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 7));
                }
            }

        } catch (JSONException | NumberFormatException e) {
            // Markers added before the failing entry stay on the map; if the failure comes before
            // the last entry, the camera is not moved at all.
            Log.v("no transporters drawn ", "" + e.getMessage());
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        Intent intent = getIntent();

        int permissionCheck1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCheck2 = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The my-location layer is turned on only when both fine and coarse location are granted;
        // with either one missing the map still works, just without it.
        boolean allowed = (permissionCheck1 == PackageManager.PERMISSION_GRANTED)
                && (permissionCheck2 == PackageManager.PERMISSION_GRANTED);

        if (allowed) {
            googleMap.setMyLocationEnabled(true);
        }


        preferenceValues = new PreferenceValues(getApplicationContext());
        rootView = getWindow().getDecorView().findViewById(R.id.map);
        overlay = (RelativeLayout) findViewById(R.id.overlay);
        successOverlay = (RelativeLayout) findViewById(R.id.successOverlay);
        OkTransportRequest = (TextView) findViewById(R.id.OkTransportRequest);

        requestTransportDetailLayout = (RelativeLayout) findViewById(R.id.requestTransportDetail);
        optionBottomBarLayout = (RelativeLayout) findViewById(R.id.optionBottomBarLayout);
        optionTopBarLayout = (RelativeLayout) findViewById(R.id.optionTopBarLayout);
        insert_object_info_popup = (RelativeLayout) findViewById(R.id.insert_object_info_popup);

        showDetailsLayout = (RelativeLayout) findViewById(R.id.showDetails);
        topMapButtonsLayout = (RelativeLayout) findViewById(R.id.topMapButtonsLayout);

        // Get the preferences value to get to know if there is some confirmed request(s) for the current transporter
        transportersRequest = preferenceValues.getTransportersRequest();

        transporterNameText = (TextView) overlay.findViewById(R.id.transporterNameText);
        transporterContactButton = (Button) overlay.findViewById(R.id.OKButton);
        showDetailsButton = (Button) showDetailsLayout.findViewById(R.id.showDetailsButton);

        requesterNameText = (TextView) requestTransportDetailLayout.findViewById(R.id.requesterNameText);
        requesterSurnameText = (TextView) requestTransportDetailLayout.findViewById(R.id.requesterSurnameText);
        requesterEmailText = (TextView) requestTransportDetailLayout.findViewById(R.id.requesterEmailText);
        requesterPhoneText = (TextView) requestTransportDetailLayout.findViewById(R.id.requesterPhoneText);

        // The star views and the no-rating text live inside the starRatings container of the
        // transporter overlay.
        RelativeLayout starRatings = (RelativeLayout) overlay.findViewById(R.id.starRatings);
        star1 = (ImageView) starRatings.findViewById(R.id.star1);
        star2 = (ImageView) starRatings.findViewById(R.id.star2);
        star3 = (ImageView) starRatings.findViewById(R.id.star3);
        star4 = (ImageView) starRatings.findViewById(R.id.star4);
        star5 = (ImageView) starRatings.findViewById(R.id.star5);
        noRatingText = (TextView) starRatings.findViewById(R.id.no_rating);

        optionButton_bar = (RelativeLayout) optionBottomBarLayout.findViewById(R.id.optionButton_bar);
        optionButton_menu = (RelativeLayout) optionTopBarLayout.findViewById(R.id.optionButton_menu);

        changeRegistrationText = (TextView) optionTopBarLayout.findViewById(R.id.changeRegistration);
        changeRegistrationButton = (ImageView) optionTopBarLayout.findViewById(R.id.changeRegistrationButton);

        changeObjectText = (TextView) optionTopBarLayout.findViewById(R.id.changeObject);
        changeObjectButton = (ImageView) optionTopBarLayout.findViewById(R.id.changeObjectnButton);

        changeTransportText = (TextView) optionTopBarLayout.findViewById(R.id.changeTransport);
        changeTransportButton = (ImageView) optionTopBarLayout.findViewById(R.id.changeTransportButton);
        popup_close_button = (ImageView) insert_object_info_popup.findViewById(R.id.popup_close_button);

        rangeBar = (SeekBar) optionTopBarLayout.findViewById(R.id.rangeBar);
        maxStartRange = (TextView) optionTopBarLayout.findViewById(R.id.maxStartRange);

        String jsonTransporters = intent.getStringExtra("jsonResult");
        // Same preference as transportersRequest, read a second time; both are snapshots taken
        // when the map became ready.
        requestTransportersString = preferenceValues.getTransportersRequest();
        this.map = googleMap;

        homeButton = (Button) topMapButtonsLayout.findViewById(R.id.finalConfirmTransporter);
        setReceivedParams(intent.getStringArrayExtra("params"));

        Log.v("print " , requestTransportersString);

        // The literal "empty" marks no confirmed request; any other value makes the details button
        // visible.
        if (!requestTransportersString.equals("empty")) {
            showDetailsLayout.setVisibility(View.VISIBLE);
        }

        // The option menu starts hidden; the bottom bar's button animates it into view.
        optionTopBarLayout.setVisibility(View.INVISIBLE);
        if (showDetailsButton != null) {
            Log.v("this is not ", "not null");
        }
        // Everything in this block is skipped silently after the first exception, so a missing
        // view leaves the later listeners unset; the popup close button and the menu item call
        // below run either way.
        try {
            addTransportersToMap(googleMap, jsonTransporters);

            showDetailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Parses transportersRequest as it was read in onMapReady, so a request
                        // confirmed later is not seen until the map is set up again.
                        transportersRequestJSON = new JSONObject(transportersRequest);
                        requestTransporters = transportersRequestJSON.getJSONArray("confirmed_transports");

                        // Take the first confirmed request
                        singleTransportRequester = requestTransporters.optJSONObject(0);
                        Log.v("definitely it is ", singleTransportRequester.toString());
                        requesterNameText.setText(singleTransportRequester.getString("name"));
                        requesterSurnameText.setText(singleTransportRequester.getString("surname"));
                        requesterEmailText.setText(singleTransportRequester.getString("email"));
                        requesterPhoneText.setText(singleTransportRequester.getString("phone"));
                        requestTransportDetailLayout.setVisibility(View.VISIBLE);

                    } catch (Exception e){
                        Log.v("this esxception happened ", e.getMessage() );

                    }

                }
            });

            optionButton_bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimateMenu.bottomDownToUp(TransportersMap.this, optionTopBarLayout);
                }
            });

            optionButton_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimateMenu.bottomUpToDown(TransportersMap.this, optionTopBarLayout);
                }
            });

            // The text and the icon of each menu entry start the same screen, with an extra keyed
            // by a string resource and set to "true".
            changeRegistrationText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), RegisterActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(v.getContext().getString(R.string.editRegisteration), "true");

                    v.getContext().startActivity(intent);
                }
            });
            changeRegistrationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), RegisterActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(v.getContext().getString(R.string.editRegisteration), "true");

                    v.getContext().startActivity(intent);
                }
            });

            changeObjectText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), InsertActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(v.getContext().getString(R.string.editObject), "true");

                    v.getContext().startActivity(intent);
                }
            });
            changeObjectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), InsertActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(v.getContext().getString(R.string.editObject), "true");

                    v.getContext().startActivity(intent);
                }
            });

            changeTransportText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), TransportActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(v.getContext().getString(R.string.editTransport), "true");

                    v.getContext().startActivity(intent);
                }
            });
            changeTransportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), TransportActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(v.getContext().getString(R.string.editTransport), "true");

                    v.getContext().startActivity(intent);
                }
            });


            // Tapping anywhere on the overlay dismisses it without contacting anyone.
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    overlay.setVisibility(View.INVISIBLE);
                }
            });

            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing this screen and starting the main screen with NEW_TASK and
                    // CLEAR_TASK discards the whole back stack, so the user cannot come back here.
                    TransportersMap.this.finish();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });

            // This first label has no " KM" suffix; onProgressChanged adds it once the bar moves.
            maxStartRange.setText(String.valueOf(StaticVars.optionMaxRange));

            // Progress is set before the listener is attached, so this call does not fire
            // onProgressChanged and rewrite the label.
            rangeBar.setProgress(StaticVars.optionMaxRange);
            rangeBar.setOnSeekBarChangeListener(new SeekBarInner(this));

            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                // Holds the title of the last clicked marker; the lookup below reads the title
                // directly.
                String transportId = "";

                @Override
                public boolean onMarkerClick(Marker marker) {
                    Log.v("GoogleMapActivity ", "onMarkerClick " + marker.getTitle());
                    try {
                        transportId = marker.getTitle();// the title holds the transporter index
                        // The title is the index set in addTransportersToMap; a non-numeric title
                        // or an index past the end of the array throws, and the overlay stays
                        // hidden.
                        JSONObject transporter = transporters.getJSONObject(new Integer(marker.getTitle()));
                        Log.v("the json name is ", transporter.getString("name"));

                        // Store the transporter
                        final String userID = transporter.getString("id");
                        String transporter_name = transporter.getString("name") + " " + transporter.getString("surname");
                        // The "$$" placeholder in the string resource is replaced by the
                        // transporter's full name.
                        String nameToShow = getResources().getString(R.string.nameCanTransport).replace("$$", transporter_name);
                        double the_average_rating = transporter.getDouble("rating");
                        // A rating of exactly 0 means no rating: the text is shown and all five
                        // stars are hidden.
                        if (the_average_rating == 0) {
                            noRatingText.setVisibility(View.VISIBLE);

                            star1.setVisibility(View.GONE);
                            star2.setVisibility(View.GONE);
                            star3.setVisibility(View.GONE);
                            star4.setVisibility(View.GONE);
                            star5.setVisibility(View.GONE);
                        } else {
                            noRatingText.setVisibility(View.GONE);
                            star1.setVisibility(View.VISIBLE);
                            star2.setVisibility(View.VISIBLE);
                            star3.setVisibility(View.VISIBLE);
                            star4.setVisibility(View.VISIBLE);
                            star5.setVisibility(View.VISIBLE);

                            // first star on, the rest off
                            star1.setImageDrawable(getResources().getDrawable(R.drawable.star_on));
                            star2.setImageDrawable(getResources().getDrawable(R.drawable.star_off));
                            star3.setImageDrawable(getResources().getDrawable(R.drawable.star_off));
                            star4.setImageDrawable(getResources().getDrawable(R.drawable.star_off));
                            star5.setImageDrawable(getResources().getDrawable(R.drawable.star_off));

                            if (the_average_rating >= 2) {
                                star2.setImageDrawable(getResources().getDrawable(R.drawable.star_on));
                            }
                            if (the_average_rating >= 3) {
                                star3.setImageDrawable(getResources().getDrawable(R.drawable.star_on));
                            }
                            if (the_average_rating >= 4) {
                                star4.setImageDrawable(getResources().getDrawable(R.drawable.star_on));
                            }
                            if (the_average_rating >= 5) {
                                star5.setImageDrawable(getResources().getDrawable(R.drawable.star_on));
                            }
                        }

                        transporterNameText.setText(nameToShow);

                        // The listener is replaced on every marker click, so the contact button
                        // always sends the request for the userID of the transporter shown last.
                        transporterContactButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                overlay.setVisibility(View.INVISIBLE);
                                /*
                                 * Contact the transporter by
                                 *  1  getting the registered user data (of the user)
                                 *  2  then sending it, with the transport id, to the transporter
                                 * */

                                GetUserProfile getUserProfile = new GetUserProfile(v.getContext());
                                // Made final so the nested callbacks can still reach the clicked
                                // view's context after the profile request returns.
                                final View view = v;
                                getUserProfile.setListener(new OnTaskCompleted() {
                                    @Override
                                    public void onTaskCompleted(String result) {
                                        // A null profile result ends the flow silently: no request
                                        // is sent and no success overlay appears.
                                        if (result != null){
                                            try {
                                                JSONObject jsonObject = new JSONObject(result);
                                                JSONObject user = jsonObject.getJSONObject("user");
                                                String name = user.getString("name");
                                                String surname = user.getString("surname");
                                                String email = user.getString("email");
                                                String phone = user.getString("phone");

                                                String requesterFullName = name + " " + surname;
                                                PreferenceValues preferenceValues = new PreferenceValues(view.getContext());
                                                String[] requestTransportData = {
                                                        preferenceValues.getAccessToken(), // accessToken
                                                        preferenceValues.getIdOfTransport(), // idOfTransport
                                                        userID, // id of the clicked transporter
                                                        requesterFullName, // the full name of the requester
                                                        email, // email of the requester
                                                        phone //phone of the requester
                                                };

                                                ContactTransporter contactTransporter = new ContactTransporter(view.getContext());
                                                contactTransporter.setListener(new OnTaskCompleted() {
                                                    @Override
                                                    public void onTaskCompleted(String result) {
                                                        Log.w("Send notification result", result);
                                                        // The success overlay is shown for any returned
                                                        // result; OkTransportRequest dismisses it.
                                                        successOverlay.setVisibility(View.VISIBLE);
                                                    }

                                                    @Override
                                                    public void onTaskCompleted() {

                                                    }
                                                });

                                                contactTransporter.execute( requestTransportData);
                                            } catch (JSONException ex) {
                                                Log.d(TAG, ex.getMessage());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onTaskCompleted() {

                                    }
                                });
                                getUserProfile.execute();
                            }
                        });

                        // Reached only if every field above was read; a missing key in the
                        // transporter JSON leaves the overlay hidden with nothing logged.
                        overlay.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                    return true;
                }
            });

            // Closes both overlays, the success one and the transporter overlay beneath it.
            OkTransportRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    successOverlay.setVisibility(View.INVISIBLE);
                    overlay.setVisibility(View.INVISIBLE);
                }
            });

        } catch (Exception e){
        }

        // Wired outside the try, so the popup can still be closed even if listener setup failed
        // partway.
        popup_close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insert_object_info_popup.setVisibility(View.GONE);
            }
        });

        // Runs last, after the listeners for the transport entry's text and icon were attached
        // above.
        ViewComponentHandler.disableMenuOptionItem(this, changeTransportText, changeTransportButton);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled.
    }


    @Override
    public void onTaskCompleted(String jsonString) {
        addTransportersToMap(map, jsonString);
    }

    @Override
    public void onTaskCompleted() {

    }

    public String[] getReceivedParams() {
        return receivedParams;
    }

    public void setReceivedParams(String[] receivedParams) {
        this.receivedParams = receivedParams;
    }


    /**
     * Listens on the range bar: the label follows the thumb, and a new search is sent only when
     * the user lets go.
     */
    class SeekBarInner implements SeekBar.OnSeekBarChangeListener {
        /**
         * Also passed to NearTransporters as its listener, so search results return to the
         * activity's onTaskCompleted.
         */
        TransportersMap transportersMap;

        public SeekBarInner(TransportersMap transportersMap) {
            this.transportersMap = transportersMap;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Shows the raw progress value with a kilometre suffix, not the converted distance
            // computed on release.
            maxStartRange.setText(String.valueOf(progress) + " KM");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Converts progress to a distance as progress / 100 * 50, using a double so small
            // values are not lost to integer division. Example: progress 40 gives 0.4 * 50 = 20.0,
            // sent as "20.0", while int division would make 40 / 100 equal 0.
            int progress = seekBar.getProgress();
            double progressDouble = progress;
            progressDouble = progressDouble / 100;
            progressDouble = progressDouble * 50;
            NearTransporters transporters;

            transporters = new NearTransporters(activity);
            transporters.setListener(transportersMap);
            transporters.setRequestFromMap(true);
            // The intent's array is changed in place, so each later search starts from it with the
            // last range; it must hold at least three entries, or the assignment below throws.
            String[] params = getReceivedParams();

            params[2] = new Double(progressDouble).toString();
            // The raw progress, not the converted distance, is kept; onPause saves it, and the
            // next onMapReady sets the bar from it.
            StaticVars.optionMaxRange = progress;
            transporters.execute(params);
        }
    }

}
