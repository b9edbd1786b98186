/*
 * Shows a form for entering a delivery object or editing one that already exists. The activity
 * gives a nested fragment the launching intent, a login-status holder and itself, and the fragment
 * builds, fills and checks the form. Edit mode is on when the intent's editObject extra or the
 * stored inserter preference is the string "true". Edit mode relabels the form, shows a delete
 * button and adds date and time checks to validation. A GetObjectDetails task is started when the
 * view is built, with the fragment as its listener, and the fragment's onTaskCompleted fills the
 * form from the JSON it gets. A valid submit passes a positional string array to GeoHandler.
 */
package com.cyritor.cylalio.takemything;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.cylalio.takemything.libs.GetObjectDetails;
import com.cylalio.takemything.libs.LoginStatus;
import com.cylalio.takemything.libs.ObjectHandler;
import com.cylalio.takemything.libs.OnTaskCompleted;
import com.cylalio.takemything.libs.PreferenceValues;
import com.cylalio.takemything.libs.StaticUtils.DateTimeFormatter;
import com.cylalio.takemything.libs.StaticUtils.StaticVars;
import com.cylalio.takemything.libs.StaticUtils.ValidatorFields;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no form state of its own: it sets up the fragment and sends back navigation to
 * MainActivity.
 */
public class InsertActivity extends AppCompatActivity
{

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_insert );

        // A new fragment is built on every creation but is added only on first creation, when
        // savedInstanceState is null.
        PlaceholderFragment placeholderFragment = new PlaceholderFragment();
        // On recreation the setters below must reach the form the fragment manager restored.
        if ( savedInstanceState != null )
            placeholderFragment = ( PlaceholderFragment ) getSupportFragmentManager().findFragmentById( R.id.container );
        // The fragment reads the access token and app context through static LoginStatus getters,
        // not through this instance.
        LoginStatus loginStatus = new LoginStatus();

        Intent intent = getIntent();

        // These setters run before the commit below, so the intent is in place when the fragment's
        // onCreateView calls getIntent().
        placeholderFragment.setLoginStatus( loginStatus );
        placeholderFragment.setIntent( intent );
        placeholderFragment.setActivity( this );

        if ( savedInstanceState == null )
        {
            // The commit is asynchronous, so the fragment's view is built later, after the setters
            // above have run.
            getSupportFragmentManager().beginTransaction().add( R.id.container , placeholderFragment ).commit();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Finishes this screen and starts MainActivity with NEW_TASK and CLEAR_TASK, so the old
        // back stack is dropped and MainActivity becomes the root of a fresh task.
        this.finish();
        Intent intent = new Intent( getApplicationContext() , MainActivity.class );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        startActivity( intent );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.menu_insert , menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if ( id == R.id.action_settings )
        {
            // The settings item is consumed and does nothing; any other item goes on to the
            // default handling.
            return true;
        }

        return super.onOptionsItemSelected( item );
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment implements OnTaskCompleted
    {

        /**
         * These view references are bound in onCreateView and stay null until then;
         * onTaskCompleted writes loaded values into them.
         */
        EditText objectName;
        EditText pickupAddress;
        EditText deliveryAddress;
        EditText price;
        EditText weight;
        EditText maxWidth;
        TextView deliveryTime;
        TextView deliveryDate;
        EditText note;
        ObjectHandler objectHandler;
        Button addObject;
        /**
         * Holds the editObject intent extra; the string "true" here, or in the inserter
         * preference, puts the form in edit mode.
         */
        String redirectToEdit;
        /**
         * Argument array handed to GeoHandler. It has 25 slots, but only indices 0 to 14 are
         * filled, in a fixed positional order.
         */
        String[] params;
        /**
         * Passed through ValidatorFields.setErrorField at each failed check during one validation
         * pass, then reset to 0 after the pass.
         */
        int flagSetFocus = 0;
        TextView insertObjectTitle;
        SeekBar seekBar;
        TextView seekBarValue;
        /**
         * The selected delivery date, sent as params 8 to 10. selMonth is 1-based (January is 1),
         * unlike Calendar's 0-based month.
         */
        int selDay;
        int selMonth;
        int selYear;
        PreferenceValues preferenceValues;
        TextView addObjectTerm;
        Button deleteObject;
        Button yesDeleteObject;
        Button noDeleteObject;
        TextView deleteSuccessText;
        TextView okSuccessText;
        private Intent intent;
        private LoginStatus loginStatus;
        /**
         * Set by the host activity; the post-delete OK handler uses it to finish the screen.
         */
        Activity activity;
        RelativeLayout sureDeleteObjectLayout;
        RelativeLayout successDeleteObjectLayout;
        /**
         * Filled from the loaded JSON and passed to the delete task; it stays null if the details
         * never arrive or cannot be parsed.
         */
        String objectId;


        /**
         * Public no-argument constructor so the fragment manager can recreate the fragment; the
         * fields supplied by setters are not saved with it.
         */
        public PlaceholderFragment()
        {
        }

        @Override
        public View onCreateView( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState )
        {
            View rootView = inflater.inflate( R.layout.fragment_insert , container , false );
            insertObjectTitle = (TextView) rootView.findViewById( R.id.insert_objcet_title );
            objectName = ( EditText ) rootView.findViewById( R.id.objectNameInput );
            pickupAddress = ( EditText ) rootView.findViewById( R.id.pickupAddressInput );
            deliveryAddress = ( EditText ) rootView.findViewById( R.id.deliveryAddressInput );
            price = ( EditText ) rootView.findViewById( R.id.priceInput );
            weight = ( EditText ) rootView.findViewById( R.id.weightInput );
            maxWidth = ( EditText ) rootView.findViewById( R.id.maxWidthInput );
            addObject = ( Button ) rootView.findViewById( R.id.addObject );

            params = new String[ 25 ];
            deliveryTime = ( TextView ) rootView.findViewById( R.id.deliveryTime );
            deliveryDate = ( TextView ) rootView.findViewById( R.id.objectName );
            note = ( EditText ) rootView.findViewById( R.id.noteText );
            // Collects picker choices as unpadded strings. On submit it is only logged; params
            // come from the time text and the sel fields.
            DateTime dateTime = new DateTime();

            objectHandler = new ObjectHandler( LoginStatus.getAppContext() );

            // This is the intent injected by the host through setIntent, and the submit and load
            // paths read and change this same object.
            Intent intent = getIntent();

            redirectToEdit = intent.getStringExtra(
                    getActivity().getApplicationContext().getString( R.string.editObject ) );

            preferenceValues = new PreferenceValues( getActivity().getApplicationContext() );


            addObjectTerm = (TextView)rootView.findViewById(R.id.addObjectTerm);

            deleteObject = (Button)rootView.findViewById(R.id.deleteObjectButton);
            sureDeleteObjectLayout = (RelativeLayout)rootView.findViewById(R.id.sureDeleteObject);
            yesDeleteObject = (Button)sureDeleteObjectLayout.findViewById(R.id.YESButton);
            noDeleteObject = (Button)sureDeleteObjectLayout.findViewById(R.id.NOButton);
            successDeleteObjectLayout = (RelativeLayout)rootView.findViewById(R.id.successDeleteObject);
            deleteSuccessText = (TextView)successDeleteObjectLayout.findViewById(R.id.textView);
            okSuccessText = (TextView)successDeleteObjectLayout.findViewById(R.id.happyImageUpdate);


            // Loads the object details in the background with this fragment as listener. Its
            // setText calls replace whatever the fields hold when it completes.
            GetObjectDetails getObjectDetails = new GetObjectDetails(getActivity());
            getObjectDetails.setListener(this);
            getObjectDetails.execute();

            deleteSuccessText.setText(
                    getActivity().getApplicationContext().getText(R.string.successDeleteObject));


/********************SeekBar Code***************************/

            seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
            // The bar starts at the range last submitted. That value lives in the static
            // StaticVars.optionMaxRange, which the submit handler updates, so it lasts across
            // screens for the life of the process.
            seekBar.setProgress(StaticVars.optionMaxRange);
            seekBarValue = (TextView)rootView.findViewById(R.id.seekBarValue);
            // Label format is "<progress> KM", e.g. 25 shows "25 KM"; the listener below keeps it
            // in step with the bar.
            seekBarValue.setText(String.valueOf(StaticVars.optionMaxRange) + " KM");

            // Edit-mode test. The submit handler repeats it to add date and time validation and to
            // send GeoHandler down the edit path.
            if (redirectToEdit.equals("true") || preferenceValues.getInserter().equals("true"))
            {
                addObjectTerm.setText(R.string.edit_object_term);
                insertObjectTitle.setText(
                        getActivity().getApplicationContext().getString(R.string.EditObject)
                );
                addObject.setText(getActivity().getApplicationContext().getString(R.string.EditObject));

                // Delete is offered only in edit mode; onTaskCompleted hides it again if the
                // loaded details cannot be read.
                deleteObject.setVisibility(View.VISIBLE);

            }


            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Fires both when the user drags and when setProgress is called, as with the
                    // range loaded from JSON, so the label follows either way.
                    seekBarValue.setText(String.valueOf(progress) + " KM");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Defaults to the current time. Submit splits this text on ':', so it must stay in
            // hours:minutes form.
            deliveryTime.setText(DateTimeFormatter.getCurrTime());

            deliveryTime.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    // The dialog opens at the current time each time, not at the time shown in the
                    // field.
                    Calendar currentTime = Calendar.getInstance();

                    int hour = currentTime.get(Calendar.HOUR_OF_DAY);

                    int minute = currentTime.get(Calendar.MINUTE);

                    // Create a new instance of TimePickerDialog and show it
                    TimePickerDialog tpd =
                            new TimePickerDialog( getActivity() ,
                                    R.style.DialogTheme , new TimePickerDialog.OnTimeSetListener()
                            {
                                public void onTimeSet( TimePicker view , int hours , int minutes )
                                {
                                    // Pads each part to two digits: hours 7 and minutes 5 give
                                    // "07:05", which submit later splits into minute "05" and hour
                                    // "07".
                                    String hourString = hours < 10 ? "0" + String.valueOf( hours ) :
                                            String.valueOf( hours );

                                    String minuteString = minutes < 10 ? "0" + String.valueOf( minutes ) :
                                            String.valueOf( minutes );

                                    deliveryTime.setText( hourString + ":" + minuteString );

                                    // Copies the choice into dateTime as unpadded strings, e.g.
                                    // "7" and "5".
                                    dateTime.setHour( new Integer( hours ).toString() );
                                    dateTime.setMinute( new Integer( minutes ).toString() );
                                }
                            } , hour , minute , true );
                    tpd.setTitle(getResources().getString(R.string.select_time));

                    tpd.show();
                }
            } );

            // The displayed default is tomorrow, which matches the calendar values below and the
            // initial selDay, selMonth and selYear.
            deliveryDate.setText(DateTimeFormatter.getDateNextday());

            // Use tomorrow's date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // Adding one day rolls over month and year as needed: the last day of a month becomes
            // day 1 of the next month.
            c.add(Calendar.DAY_OF_MONTH, 1);

            int year = c.get(Calendar.YEAR);

            // Kept 0-based here because DatePickerDialog expects a 0-based month.
            int month = c.get(Calendar.MONTH);

            // Day and year are stored as they are, but selMonth gets one added to make it 1-based:
            // a Calendar month of 11 becomes 12.
            int day = selDay = c.get(Calendar.DAY_OF_MONTH);
            selMonth = c.get(Calendar.MONTH);
            selMonth ++;

            selYear = year;

            deliveryDate.setOnClickListener( new View.OnClickListener()
            {

                @Override
                public void onClick( View view )
                {
                    // Create a new instance of DatePickerDialog and show it
                    DatePickerDialog datePickerDialog =
                            new DatePickerDialog( getActivity() ,
                                    R.style.DialogTheme , new DatePickerDialog.OnDateSetListener()
                            {

                                // The picker passes a 0-based month, which is made 1-based below
                                // before it is stored or shown.
                                public void onDateSet( DatePicker view , int year , int month , int day )
                                {
                                    // Single-digit days are padded, so day 3 becomes "03".
                                    String dayString = day < 10 ? "0" + String.valueOf( day ) :
                                            String.valueOf( day );

                                    selDay = day;

                                    // Picker month 0 becomes 1 and is padded to "01"; selMonth
                                    // stores this 1-based value.
                                    month += 1;

                                    String monthString = month < 10 ? "0" + String.valueOf( month )
                                            : String.valueOf( month );

                                    selMonth = month;

                                    String yearString = String.valueOf( year );

                                    selYear = year;

                                    // Builds dd/MM/yyyy text to format for display. The sel
                                    // fields, not this text, are what go into params.
                                    deliveryDate.setText( DateTimeFormatter.formatDateFromPicker( dayString + "/" + monthString + "/" + yearString) );

                                    dateTime.setDay(new Integer(day).toString());
                                    dateTime.setMonth(new Integer(month).toString());
                                    dateTime.setYear(new Integer(year).toString());
                                }
                            } , year , month , day );
                    // The captured year, month and day locals are never updated, so the dialog
                    // always reopens at tomorrow's date whatever was picked before.
                    datePickerDialog.setTitle( getResources().getString( R.string.select_date ) );

                    datePickerDialog.show();
                }
            } );

            addObject.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    // A new GeoHandler is made on each click and set up before execute is called.
                    GeoHandler geoHandler = new GeoHandler( view.getContext() );

                    // The extra is read again on every click, so a putExtra of "false" made by
                    // onTaskCompleted on this shared intent takes effect here.
                    Intent intent = getIntent();

                    String editObject =
                            intent.getStringExtra( getActivity().getApplicationContext().getString( R.string.editObject )
                            );


                    // Same edit-mode test as at view creation; when it holds, GeoHandler is told
                    // to take the edit path.
                    if ( editObject.equals( "true" ) ||
                            preferenceValues.getInserter().equals("true")
                    )
                    {
                        Log.v("the value of ge is " , preferenceValues.getInserter() );
                        geoHandler.setRedirectToEditObject( "true" );
                    }
                    // All checks run even after one fails, so every empty field gets its error.
                    // flagSetFocus is passed through each failed check.
                    Boolean validate = true;

                    // Only emptiness is checked here, so any non-empty text passes.
                    if ( objectName.getText().toString().length() == 0 )
                    {
                        flagSetFocus =
                                ValidatorFields.setErrorField( objectName , getResources().getString(
                                R.string.object_name_require ) , flagSetFocus );

                        validate = false;
                    }
                    else
                    {
                        // Clears an error left by an earlier click once the field is filled.
                        objectName.setError( null );
                    }

                    if ( pickupAddress.getText().toString().length() == 0 )
                    {
                        flagSetFocus =
                                ValidatorFields.setErrorField( pickupAddress ,
                                        getResources().getString(
                                        R.string.pickup_address_require ) , flagSetFocus );

                        validate = false;
                    }
                    else
                    {
                        pickupAddress.setError( null );
                    }

                    if ( deliveryAddress.getText().toString().length() == 0 )
                    {
                        flagSetFocus = ValidatorFields.setErrorField( deliveryAddress , getResources().getString(
                                R.string.delivery_address_require ) , flagSetFocus );

                        validate = false;
                    }
                    else
                    {
                        deliveryAddress.setError( null );
                    }

                    if ( price.getText().toString().length() == 0 )
                    {
                        flagSetFocus = ValidatorFields.setErrorField( price , getResources().getString(
                                R.string.price_require ) , flagSetFocus );

                        validate = false;
                    }
                    else
                    {
                        price.setError( null );
                    }

                    if ( weight.getText().toString().length() == 0 )
                    {
                        flagSetFocus = ValidatorFields.setErrorField( weight , getResources().getString(
                                R.string.weight_require ) , flagSetFocus );

                        validate = false;
                    }
                    else
                    {
                        weight.setError( null );
                    }

                    if ( maxWidth.getText().toString().length() == 0 )
                    {
                        flagSetFocus = ValidatorFields.setErrorField( maxWidth , getResources().getString(
                                R.string.max_width_require ) , flagSetFocus );

                        validate = false;
                    }
                    else
                    {
                        maxWidth.setError( null );
                    }

                    // Emptiness of date and time is checked only in edit mode; otherwise the
                    // defaults filled in at view creation are sent.
                    if ( editObject.equals( "true" ) ||
                            preferenceValues.getInserter().equals("true")
                            )
                    {

                        if ( deliveryTime.getText().length() == 0 )
                        {
                            flagSetFocus = ValidatorFields.setErrorField( (EditText) deliveryTime , getResources().getString(
                                    R.string.time_require ) , flagSetFocus );

                            validate = false;
                        }
                        else
                        {
                            deliveryTime.setError( null );
                        }

                        if ( deliveryDate.getText().length() == 0 )
                        {
                            flagSetFocus = ValidatorFields.setErrorField( (EditText) deliveryDate , getResources().getString(
                                    R.string.date_require ) , flagSetFocus );

                            validate = false;
                        }
                        else
                        {
                            deliveryDate.setError( null );
                        }
                    }


                    if ( validate )
                    {
                        // Both addresses are trimmed; the other fields are sent exactly as typed.
                        String name = objectName.getText().toString();

                        String pickupAddressStr = pickupAddress.getText().toString().trim();

                        String deliveryAddressStr = deliveryAddress.getText().toString().trim();

                        Log.v("the addresses are " , pickupAddressStr + " and " + deliveryAddressStr);

                        String priceStr = price.getText().toString();

                        String weightStr = weight.getText().toString();

                        String maxWidthStr = maxWidth.getText().toString();

                        String noteStr = note.getText().toString();

                        // The chosen range is written back to the static, so the next form opens
                        // at this value.
                        int maxRange = seekBar.getProgress();

                        StaticVars.optionMaxRange = maxRange;
                        // Widened to double, so progress 25 is later sent as "25.0".
                        double dOptionMaxRange  = maxRange;

                        // Positional layout: 0 name, 1 pickup, 2 delivery, 3 price, 4 weight, 5
                        // max width.
                        params[ 0 ] = name;
                        params[ 1 ] = pickupAddressStr;
                        params[ 2 ] = deliveryAddressStr;
                        params[ 3 ] = priceStr;
                        params[ 4 ] = weightStr;
                        params[ 5 ] = maxWidthStr;
                        Log.v("the redirectToEdit is " , editObject);
                        Log.v("Get inserter is " , preferenceValues.getInserter());

                        if ( dateTime != null)
                        {

                            Log.v("dateTime is " , dateTime.toString());

                        }


                    // Index 6 takes the minutes and index 7 the hours, so "14:30" gives "30" and
                    // "14". The text must contain ':' or indexing [1] throws.
                    params[ 6 ] = deliveryTime.getText().toString().split( ":" )[ 1 ];

                        params[ 7 ] = deliveryTime.getText().toString().split( ":" )[ 0 ];
                        // The 1-based day, month and year come from the last picker choice or else
                        // from tomorrow's defaults.
                        params[ 8 ] = String.valueOf(selDay);
                        params[ 9 ] = String.valueOf(selMonth);
                        params[ 10 ] = String.valueOf(selYear);
                        params[ 11 ] = noteStr;
                        // The access token is read statically from LoginStatus.
                        params[ 12 ] = LoginStatus.getAccessToken();
                        params[13] = new Double(dOptionMaxRange).toString();
                        // Operation tag at index 14; indices 15 to 24 stay null.
                        params[ 14 ] = "insert";

                        Log.v("validate is " , validate.toString());

                        geoHandler.execute( params );
                    }

                    // The focus counter is reset whether or not validation passed, so each click
                    // starts again from 0.
                    flagSetFocus = 0;
                }
            } );

            deleteObject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows the confirmation overlay: NO hides it again and YES deletes.
                    sureDeleteObjectLayout.setVisibility(View.VISIBLE);
                }
            });

            noDeleteObject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sureDeleteObjectLayout.setVisibility(View.INVISIBLE);
                }
            });

            yesDeleteObject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Sends the type "object" and the id recorded by onTaskCompleted, which is
                    // null if the details never loaded.
                    DeleteAction deleteAction = new DeleteAction(getActivity());

                    deleteAction.execute("object", objectId);

                    // Clears the stored inserter flag, so the preference no longer puts later
                    // forms into edit mode.
                    preferenceValues.setInserter("false");

                    // The success panel appears as soon as the task starts, without waiting for
                    // its result.
                    sureDeleteObjectLayout.setVisibility(View.GONE);
                    successDeleteObjectLayout.setVisibility(View.VISIBLE);
                }
            });

            okSuccessText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finishes through the activity given by setActivity, then starts MainActivity
                    // as a fresh task, the same way onBackPressed does.
                    activity.finish();

                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });

            return rootView;
        }

        /**
         * The completion callback without arguments does nothing here.
         */
        @Override
        public void onTaskCompleted() {

        }


        /**
         * Fills the form from the JSON under the key "object". If the whole string fails to parse,
         * the form is left as it is. If a field inside is missing or malformed, the inner catch
         * switches the screen back to add mode.
         */
        @Override
        public void onTaskCompleted(String jsonString) {

            // A form left or rotated meanwhile is no longer attached to fill.
            if (!isAdded()) return;

            // This local preferences instance shadows the field.
            PreferenceValues preferenceValues = new PreferenceValues(getActivity().getApplicationContext());

            try {


                JSONObject jmainObject = new JSONObject(jsonString);

                try {

                    JSONObject jobjectJSONobject = jmainObject.getJSONObject("object");

                    // Fields are set one by one, so a failure partway leaves the earlier fields
                    // filled before the catch runs.
                    objectName.setText(jobjectJSONobject.getString("name"));

                    objectId = jobjectJSONobject.getString("id");

                    pickupAddress.setText(jobjectJSONobject.getString("pickup_address"));

                    deliveryAddress.setText(jobjectJSONobject.getString("delivery_address"));

                    price.setText(jobjectJSONobject.getString("price_for_service"));

                    // The range is parsed as a decimal and truncated, so "12.7" gives 12.
                    Integer range = new Double(jobjectJSONobject.getString("range")).intValue();
                    seekBar.setProgress(range);

                    weight.setText(jobjectJSONobject.getString("weight"));

                    maxWidth.setText(jobjectJSONobject.getString("max_width"));


                    // delivery_date is split on a space into its date and time parts; with no
                    // space, index [1] below throws and the inner catch runs.
                    String jsonDate = jobjectJSONobject.getString("delivery_date").split(" ")[0];
                    deliveryDate.setText(DateTimeFormatter.formatDateFromJson(jsonDate));

                    String time = jobjectJSONobject.getString("delivery_date").split(" ")[1];
                    deliveryTime.setText(DateTimeFormatter.formatTimeFromJson(time));

                    note.setText(jobjectJSONobject.getString("note"));

                    // The id is also saved to preferences, alongside objectId.
                    preferenceValues.setObjectId(jobjectJSONobject.getString("id"));

                } catch (Exception ex) {

                    // Falls back to add mode: the preference, the shared intent extra and
                    // redirectToEdit all become "false", so the next submit takes the insert path.
                    preferenceValues.setInserter("false");
                    intent.putExtra(getActivity().getApplicationContext().getString( R.string.editObject ),
                            "false");
                    redirectToEdit = "false";
                    // The delete button is hidden and the submit label reset, while the edit-mode
                    // title and term text stay as they were set.
                    deleteObject.setVisibility(View.INVISIBLE);
                    addObject.setText(getActivity().getApplicationContext().getString(R.string.add_object));

                }

            }catch (JSONException ex)
            {


            }


        }

        /**
         * Plain setters called by InsertActivity.onCreate before the fragment's view is built.
         */
        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        public LoginStatus getLoginStatus() {
            return loginStatus;
        }

        public void setLoginStatus(LoginStatus loginStatus) {
            this.loginStatus = loginStatus;
        }

        /**
         * Returns the host-injected intent that the submit and load paths read and change.
         */
        public Intent getIntent() {
            return intent;
        }

        public void setIntent(Intent intent) {
            this.intent = intent;
        }
    }
}
