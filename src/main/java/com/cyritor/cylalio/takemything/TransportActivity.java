/*
 * Android screen for entering, editing or deleting one transport: start and destination addresses,
 * a search range for each, an arrival date and time, and a recurring flag. The activity hosts a
 * single form fragment, passes it the launching intent and a LoginStatus, and keeps the latest
 * device location from LocationProvider, which it connects in onResume and disconnects in onPause.
 * The fragment chooses edit mode from an intent extra or a stored preference, and in edit mode
 * fetches the saved transport with GetTransportDetails and fills the form in onTaskCompleted.
 * Submitting packs the fields into a positional string array for GeoHandler. Deleting goes through
 * a confirmation panel to DeleteAction, then back to MainActivity in a cleared task.
 */
package com.cyritor.cylalio.takemything;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.cylalio.takemything.libs.DateTime;
import com.cylalio.takemything.libs.DeleteAction;
import com.cylalio.takemything.libs.GeoHandler;
import com.cylalio.takemything.libs.GetTransportDetails;
import com.cylalio.takemything.libs.LocationProvider;
import com.cylalio.takemything.libs.LoginStatus;
import com.cylalio.takemything.libs.OnTaskCompleted;
import com.cylalio.takemything.libs.PreferenceValues;
import com.cylalio.takemything.libs.StaticUtils.DateTimeFormatter;
import com.cylalio.takemything.libs.StaticUtils.StaticVars;
import com.cylalio.takemything.libs.StaticUtils.ValidatorFields;
import com.cylalio.takemything.libs.TransportHandler;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns location tracking for the screen and hosts the form fragment, which pulls the latest fix
 * from here through getCurentLocation when the user asks for it.
 */
public class TransportActivity extends AppCompatActivity implements LocationProvider.LocationCallback {

    Activity activity;
    Intent intent;
    private LocationProvider mLocationProvider;
    /**
     * Latest fix from handleNewLocation; stays null until the provider delivers one.
     */
    private Location currentlocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        setContentView(R.layout.activity_transport);
        intent = getIntent();

        // Used as is only on first creation, when no fragment exists yet in the container.
        PlaceholderFragment newFragment = new PlaceholderFragment();
        // On recreation the setters below must reach the form the fragment manager restored.
        if (savedInstanceState != null)
            newFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // onCreateView calls getIntent().getExtras() on this value, so it has to be set before the
        // fragment builds its view; it is set on every onCreate because it lives only in the
        // fragment object.
        newFragment.setIntent(intent);
        newFragment.setLoginStatus(new LoginStatus());

        // On recreation the fragment manager has already re-attached the restored fragment, so
        // adding again would put a second form in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, newFragment).commit();
        }

        // Passing this activity as the callback routes every fix into handleNewLocation.
        mLocationProvider = new LocationProvider(this, this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with disconnect in onPause, so location updates arrive only while the screen is
        // in the foreground.
        mLocationProvider.connect();
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen and starts MainActivity in a new, cleared task, so the previous
        // back stack is replaced rather than popped.
        finish();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    @Override
    protected void onPause() {
        super.onPause();
        mLocationProvider.disconnect();
    }

    @Override
    public void handleNewLocation(Location location) {
        // Each fix overwrites the previous one; only the latest is kept.
        this.currentlocation = location;
    }

    /**
     * Returns null before the first fix, and the fragment's current-position handler checks for
     * that case.
     */
    public Location getCurentLocation (){
        return currentlocation;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_transport, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment implements OnTaskCompleted{

        EditText startAddress;
        EditText destinationAddress;
        TextView transportDate;
        TextView transportTime;
        Button insertTransport;
        Button deleteTransport;
        SeekBar startRange;
        SeekBar destinationRange;
        TextView maxStartRange;
        TextView maxDestinationRange;
        CheckBox recurringTransportCheckBox;
        Button yesDeleteTransport;
        Button noDeleteTransport;
        RelativeLayout sureDeleteTransportLayout;
        RelativeLayout successDeleteTransportLayout;
        TextView deleteSuccessText;
        TextView okSuccessText;
        private Intent intent;
        TransportHandler transportHandler;
        /**
         * Positional argument array for GeoHandler with 25 slots; the submit handler writes slots
         * 0 to 10 and 14 to 16, and the others keep their default null.
         */
        String[] params;
        PreferenceValues preferenceValues;
        TextView curent_position;
        Activity activity;
        /**
         * Holds the edit extra read in onCreateView; onTaskCompleted sets it to "false" when a
         * saved transport cannot be read.
         */
        String redirectToEdit;

        /**
         * Id of the loaded transport, used by the delete handler; null if nothing was loaded.
         */
        String transportId;

        /**
         * Fragment's own copy of the location, taken only when the current-position label is
         * tapped and later sent as slots 15 and 16.
         */
        private Location currentlocation;

        private LoginStatus loginStatus;

        public LoginStatus getLoginStatus() {
            return loginStatus;
        }

        public void setLoginStatus(LoginStatus loginStatus) {
            this.loginStatus = loginStatus;
        }

        public Intent getIntent() {
            return intent;
        }

        public void setIntent(Intent intent) {
            this.intent = intent;
        }

        public PlaceholderFragment() {
        }

        /**
         * The chosen date with a 1-based month (January is 1), defaulting to today; submitted as
         * slots 6 to 8.
         */
        int selYear;
        int selMonth;
        int selDay;
        /**
         * Passed into and returned from each ValidatorFields.setErrorField call during one submit,
         * then reset to 0 so the next submit starts again.
         */
        int flagSetFocus = 0;


        @Override
        public void onTaskCompleted() {

        }

        @Override
        public void onTaskCompleted(String result) {
            try {
                Log.v("the json is before detail ", result);
                JSONObject reader = new JSONObject(result);
                try {
                    JSONObject transport = reader.getJSONObject("transport");
                    // Only the string "1" checks the box; any other value leaves it unchecked.
                    recurringTransportCheckBox.setChecked(transport.getString("recurring").equals("1"));

                    transportId = transport.getString("id");
                    startAddress.setText(transport.getString("start_address"));
                    destinationAddress.setText(transport.getString("destination_address"));
                    // Ranges arrive as decimal strings and are truncated to whole progress steps,
                    // so "12.7" becomes 12.
                    Double start = new Double(transport.getString("start_range"));
                    Double destination = new Double(transport.getString("destination_range"));
                    startRange.setProgress(start.intValue());
                    destinationRange.setProgress(destination.intValue());

                    Log.v("the date is ", transport.getString("arrival_date").split(" ")[0]);
                    // arrival_date holds a date and a time separated by one space: index 0 is the
                    // date and index 1 is the time. A value with no space makes index 1 throw,
                    // which lands in the inner catch after the fields above are already filled.
                    String datetime = transport.getString("arrival_date").split(" ")[0];
                    transportDate.setText(DateTimeFormatter.formatDateFromJson(datetime));
                    Log.v("the time is ", transport.getString("arrival_date").split(" ")[1]);
                    datetime = transport.getString("arrival_date").split(" ")[1];
                    transportTime.setText(DateTimeFormatter.formatTimeFromJson(datetime));

                    // Stores the loaded id in preferences.
                    PreferenceValues pr = new PreferenceValues(activity);
                    pr.setTransportId(transport.getString("id"));
                } catch (Exception e) {
                    Log.e("ECCEZIONE DURANTE IL PARSING DEI DATI DI UN VECCHIO TRASPORTO", e.toString());
                    // Writes "false" into the same extra the submit handler reads, so that
                    // handler's edit check on the extra no longer passes for this screen.
                    intent.putExtra(getActivity().getApplicationContext().getString(R.string.editTransport), "false");
                    redirectToEdit = "false";
                    insertTransport.setText("INSERT");
                    preferenceValues.unSetTransporter(true);
                }


            } catch (JSONException e) {
                Log.v("the exception happened ", " in parsing json");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            activity = getActivity();
            View rootView = inflater.inflate(R.layout.fragment_transport, container, false);

            startAddress = (EditText) rootView.findViewById(R.id.startAddressText);
            recurringTransportCheckBox = (CheckBox) rootView.findViewById(R.id.recurringTransportCheckBox);
            destinationAddress = (EditText) rootView.findViewById(R.id.destinationAddressText);
            transportTime = (TextView) rootView.findViewById(R.id.transportTime);
            curent_position = (TextView) rootView.findViewById(R.id.curent_position);
            transportDate = (TextView) rootView.findViewById(R.id.transportDate);
            maxStartRange = (TextView) rootView.findViewById(R.id.maxStartRange);
            maxDestinationRange = (TextView) rootView.findViewById(R.id.maxDestinationRange);
            final DateTime dateTime = new DateTime();

            insertTransport = (Button) rootView.findViewById(R.id.insertTransportButton);
            deleteTransport = (Button) rootView.findViewById(R.id.deleteTransportButton);
            startRange = (SeekBar) rootView.findViewById(R.id.startRangeBar);
            destinationRange = (SeekBar) rootView.findViewById(R.id.destinationRangeBar);
            sureDeleteTransportLayout = (RelativeLayout) rootView.findViewById(R.id.sureDeleteTransport);
            yesDeleteTransport = (Button) sureDeleteTransportLayout.findViewById(R.id.YESButton);
            noDeleteTransport = (Button) sureDeleteTransportLayout.findViewById(R.id.NOButton);
            successDeleteTransportLayout = (RelativeLayout) rootView.findViewById(R.id.successDeleteTransport);
            deleteSuccessText = (TextView) successDeleteTransportLayout.findViewById(R.id.textView);
            okSuccessText = (TextView) successDeleteTransportLayout.findViewById(R.id.happyImageUpdate);


            // The default comes from StaticVars.optionMaxRange, which each submit overwrites, so a
            // new form opens with the last submitted start range.
            startRange.setProgress(StaticVars.optionMaxRange);
            maxStartRange.setText(String.valueOf(StaticVars.optionMaxRange));

            destinationRange.setProgress(StaticVars.optionMaxRange);
            maxDestinationRange.setText(String.valueOf(StaticVars.optionMaxRange));

            // Allocated once per view and reused by every submit; each submit rewrites the slots
            // it sets.
            params = new String[25];

            preferenceValues = new PreferenceValues(activity.getApplicationContext());

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // A missing key gives null here, and the edit check below tolerates that.
                redirectToEdit = extras.getString(activity.getApplicationContext().getString(R.string.editTransport));
            }

            deleteSuccessText.setText(activity.getApplicationContext().getText(R.string.successDeleteTransport));

            //permette di vedere i dati del transport che sto inserendo precedentemente nel caso volessi editarli
            deleteTransport.setVisibility(View.INVISIBLE);
            // Since && binds tighter than ||, this reads as (extra is "true") or (stored
            // transporter flag is "true"); either one puts the form in edit mode.
            if (redirectToEdit != null && redirectToEdit.equals("true") || preferenceValues.getTransporter().equals("true")) {

                insertTransport.setText(activity.getApplicationContext().getString(R.string.EditTransport));
                deleteTransport.setVisibility(View.VISIBLE);
                GetTransportDetails details = new GetTransportDetails(activity);
                details.setListener(this);
                // The fetch runs in the background, so the form shows the defaults set above until
                // onTaskCompleted fills it in.
                details.execute();
                // Logging the array prints its reference, not its contents.
                Log.v("params to String is ", this.params.toString());
            } else {
                // In insert mode the labels get a " KM" suffix, replacing the bare number set
                // earlier.
                startRange.setProgress(StaticVars.optionMaxRange);
                maxStartRange.setText(String.valueOf(StaticVars.optionMaxRange) + " KM");
                destinationRange.setProgress(StaticVars.optionMaxRange);
                maxDestinationRange.setText(String.valueOf(StaticVars.optionMaxRange) + " KM");
            }



            // Keeps the label in step with the slider, including progress set from code in
            // onTaskCompleted.
            startRange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

                    maxStartRange.setText(String.valueOf(progress) + " KM");
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            destinationRange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

                    maxDestinationRange.setText(String.valueOf(progress) + " KM");
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            transportHandler = new TransportHandler(LoginStatus.getAppContext());


            // Submit reads this label text, not the dateTime object, so the label is what gets
            // sent.
            transportTime.setText(DateTimeFormatter.getCurrTime());

            transportTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int hour = 0;
                    int minute = 0;

                    /**
                     * Initialise a calendar Instance
                     *
                     */

                    Calendar mcurrentTime = Calendar.getInstance();
                    // The picker always opens at the current time, not at the time already shown.
                    hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    minute = mcurrentTime.get(Calendar.MINUTE);
                    TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), R.style.DialogTheme, new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker timePicker,
                                              int selectedHour, int selectedMinute) {
                            // Zero padding keeps the label as HH:MM, for example 7 and 5 give
                            // "07:05", and the submit handler splits on the ":".
                            String selectedHourString =  (selectedHour < 10) ? "0" + String.valueOf(selectedHour) : String.valueOf(selectedHour);
                            String selectedMinString =  (selectedMinute < 10) ? "0" + String.valueOf(selectedMinute) : String.valueOf(selectedMinute);
                            transportTime.setText(selectedHourString + ":" + selectedMinString);
                            //Store the selected time values in the object variable, which would be used for saving the date
                            dateTime.setHour(new Integer(selectedHour).toString());
                            dateTime.setMinute(new Integer(selectedMinute).toString());
                        }
                    }, hour, minute, true);//Yes 24 hour time
                    mTimePicker.setTitle("Select Time");
                    mTimePicker.show();
                }
            });



            curent_position.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TransportActivity act_tempo = (TransportActivity)getActivity(); //solo per prendere la posizione  dell'utente

                    // Copies the activity's latest fix at tap time, so submit sends the
                    // coordinates from this tap even if later fixes arrive.
                    currentlocation = act_tempo.getCurentLocation();
                    if (currentlocation == null) {
                        new AlertDialog.Builder(act_tempo)
                                .setTitle(getResources().getString(R.string.Device_location_is_disabled))
                                .setMessage(getResources().getString(R.string.Please_enable_your_device_location))

                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    // The button only closes the dialog.
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })


                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }else{


                        // Writes the coordinates as "lat , lon", so latitude 45.1 and longitude
                        // 9.2 become "45.1 , 9.2".
                        startAddress.setText(Double.toString(currentlocation.getLatitude()) + " , " + Double.toString(currentlocation.getLongitude()));
                        // After coordinates are written, the field cannot take focus, which stops
                        // further typing in it.
                        startAddress.setFocusable(false);
                        Log.d("Location --=", currentlocation.toString());
                    }



                }
            });

        /*---START calendar picker */

            transportDate.setText(DateTimeFormatter.getDate());

            // Today's date is both the picker's start date and the default selection.
            Calendar newCalendar = Calendar.getInstance();
            int currentYear      =  newCalendar.get(Calendar.YEAR);
            int currentMonth     =  newCalendar.get(Calendar.MONTH);
            int currentDay       =  newCalendar.get(Calendar.DAY_OF_MONTH);

            selDay               = currentDay;
            selMonth             = currentMonth;
            // Calendar.MONTH counts from 0, so it is shifted to match the 1-based month the picker
            // callback stores: March is 2 and becomes 3.
            selMonth++;

            selYear              = currentYear;

            transportDate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {



                    // The picker always opens at today, because it gets the values captured when
                    // the view was built, not the last selected date.
                    DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {

                            String year            =  String.valueOf(selectedYear);
                            // Same 1-based shift, then zero padding: day 5 with month index 0
                            // gives "05/01/" followed by the year.
                            selectedMonth++;
                            String month           =  (selectedMonth < 10) ? "0" + String.valueOf(selectedMonth) : String.valueOf(selectedMonth);
                            String day             =  (selectedDay < 10) ? "0" + String.valueOf(selectedDay) : String.valueOf(selectedDay);

                            selDay                 = selectedDay;
                            selMonth               = selectedMonth;
                            selYear                = selectedYear;

                            transportDate.setText(DateTimeFormatter.formatDateFromPicker(day + "/" + month+ "/" + year));

                            dateTime.setDay(new Integer(selectedDay).toString());
                            dateTime.setMonth(new Integer(selectedMonth).toString());
                            dateTime.setYear(new Integer(selectedYear).toString());
                        }
                    }, currentYear , currentMonth, currentDay);
                    mDatePicker.setTitle(getResources().getString(R.string.select_date));
                    mDatePicker.show();
                }
            });


        /*---END calendar picker */

            insertTransport.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Every check runs even after a failure, so each empty field shows its error
                    // in the same click.
                    Boolean validate = true;
                    GeoHandler geoHandler = new GeoHandler(v.getContext());

                    Intent intent = getIntent();
                    // Reads the fragment's stored intent directly; the redirectToEdit field is not
                    // consulted here.
                    String redirectToEdit_modal = intent.getStringExtra(getActivity().getApplicationContext().getString(R.string.editTransport));
                    if (redirectToEdit_modal != null && redirectToEdit_modal.equals("true") || preferenceValues.getTransporter().equals("true")) {
                        // Tells GeoHandler to update the existing transport instead of inserting a
                        // new one.
                        geoHandler.setRedirectToEditTransport("true");
                    }
                    if (startAddress.getText().toString().length() == 0) {
                        flagSetFocus = ValidatorFields.setErrorField(startAddress, getResources().getString(R.string.object_name_required), flagSetFocus);
                        validate = false;
                    } else {
                        startAddress.setError(null);
                    }

                    if (destinationAddress.getText().toString().length() == 0) {
                        flagSetFocus = ValidatorFields.setErrorField(destinationAddress, getResources().getString(R.string.pickup_address_required), flagSetFocus);
                        validate = false;
                    } else {
                        destinationAddress.setError(null);
                    }


                    // Date and time are required only in edit mode; in insert mode the labels
                    // always start with the current values.
                    if (redirectToEdit_modal != null && redirectToEdit_modal.equals("true") || preferenceValues.getTransporter().equals("true")) {

                        if (transportTime.getText().length() == 0) {
                            flagSetFocus = ValidatorFields.setErrorField((EditText) transportTime, getResources().getString(R.string.time_required), flagSetFocus);
                            validate = false;
                        } else {
                            transportTime.setError(null);
                        }

                        if (transportDate.getText().length() == 0) {
                            flagSetFocus = ValidatorFields.setErrorField((EditText) transportDate, getResources().getString(R.string.date_required), flagSetFocus);
                            validate = false;
                        } else {
                            transportDate.setError(null);
                        }

                    }

                    String start_address       = startAddress.getText().toString();
                    String destination_address = destinationAddress.getText().toString();
                    int start_range            = startRange.getProgress();
                    int destination_range      = destinationRange.getProgress();
                    // Stored in a static field, so the next form built in this process starts at
                    // this range.
                    StaticVars.optionMaxRange  = start_range;

                    if (validate) {

                        params[0]  = start_address;
                        params[1]  = destination_address;
                        // The int range is sent as a decimal string, so 15 becomes "15.0".
                        params[2]           = new Double(start_range).toString();

                        params[3]           = new Double(destination_range).toString();

                        Log.v("the ranges are ", params[2] + params[3]);


                        // Minutes go in slot 4 and hours in slot 5, so "08:30" gives "30" and
                        // "08".
                        params[4]           = transportTime.getText().toString().split(":")[1];
                        params[5]           = transportTime.getText().toString().split(":")[0];

                        // These come from the sel fields, which only the date picker changes; a
                        // date label filled in by onTaskCompleted does not change them.
                        params[6]           = String.valueOf(selDay);
                        params[7]           = String.valueOf(selMonth);
                        params[8]           = String.valueOf(selYear);

                        params[9]           = LoginStatus.getAccessToken();

                        // Sent as "true" or "false".
                        params[10]          = String.valueOf(recurringTransportCheckBox.isChecked());

                        // Type tag that GeoHandler receives with the other fields.
                        params[14] = "transport";

                        // Stays null when the current-position label was never tapped or had no
                        // fix at the time.
                        if (currentlocation != null){
                            params[15] = Double.toString(currentlocation.getLatitude());
                            params[16] = Double.toString(currentlocation.getLongitude());
                        }else{
                            params[15] = null;
                            params[16] = null;
                        }



                        geoHandler.execute(params);
                    }
                    // Reset after every click, valid or not.
                    flagSetFocus = 0;

                }

            });


        /*---START delete operation */

            deleteTransport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Delete only shows the confirmation panel; the request is sent from the YES
                    // button.
                    sureDeleteTransportLayout.setVisibility(View.VISIBLE);

                }
            });

            noDeleteTransport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    sureDeleteTransportLayout.setVisibility(View.INVISIBLE);

                }
            });

            yesDeleteTransport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DeleteAction deleteAction = new DeleteAction(getActivity());
                    String typeName = "transport";
                    // Sends the id loaded by onTaskCompleted.
                    deleteAction.execute(typeName, transportId);
                    // Clears the stored transporter flag as soon as the request is started,
                    // without waiting for its result.
                    preferenceValues.unSetTransporter(true);

                    // GONE also frees the panel's space, and the success panel takes its place.
                    sureDeleteTransportLayout.setVisibility(View.GONE);
                    successDeleteTransportLayout.setVisibility(View.VISIBLE);


                }
            });

            okSuccessText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Returns the same way as onBackPressed, finishing this screen and starting
                    // MainActivity in a cleared task.
                    activity.finish();
                    Intent intent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });



        /*---END delete operation */

            return rootView;
        }
    }
}
