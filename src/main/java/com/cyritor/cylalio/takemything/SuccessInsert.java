/*
 * Confirms a successful insert. The activity passes its launch intent to a fragment, which shows
 * the second entry of the intent's params string array as a code over a confirmation overlay.
 * Tapping the overlay's confirm view hides it and starts a NearTransporters task with the access
 * token and the stored pickup latitude and longitude. The fragment reads the intent in
 * onCreateView, so setIntent has to run first, and the activity calls it both on first creation
 * and after recreation. Back presses are ignored.
 */
package com.cyritor.cylalio.takemything;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.cylalio.takemything.libs.LoginStatus;
import com.cylalio.takemything.libs.NearTransporters;
import com.cylalio.takemything.libs.PreferenceValues;

public class SuccessInsert extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_insert);

        PlaceholderFragment placeholderFragment=new PlaceholderFragment();
        // On recreation the intent must reach the fragment the fragment manager restored.
        if (savedInstanceState != null)
            placeholderFragment=(PlaceholderFragment) getSupportFragmentManager().findFragmentById(R.id.container);

        Intent  intent=getIntent();

        placeholderFragment.setIntent(intent);

        // Only logged here; the fragment reads the same extra itself.
        String[] params=intent.getStringArrayExtra("params");

        if (params == null) {
            Log.v("this is ", "null");
        } else {
            Log.v("not ", "not not");
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, placeholderFragment )
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_success_insert, menu);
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
            // The settings item is consumed without any action; other items go to the default
            // handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Without the super call the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {


    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        PreferenceValues preferenceValues;

        RelativeLayout successInsertLayout;

        TextView successInsertOK;
        TextView textView;
        LoginStatus loginStatus;
        private Intent intent;
        /**
         * Three parameters for NearTransporters, filled on each click: access token, pickup
         * latitude, pickup longitude.
         */
        String[] nearestParams;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_success_insert, container, false);
            successInsertLayout = (RelativeLayout) rootView.findViewById(R.id.successInsertOverlay);
            if (successInsertLayout == null) {
                Log.v("the success insert layout is ", " null");
            } else {
                Log.v("the success insert layout not ", " not");
            }
            successInsertOK = (TextView) rootView.findViewById(R.id.happyImageUpdate);

            textView = (TextView) rootView.findViewById(R.id.successCodeText);


            // Requires setIntent to have been called and the intent to carry a params extra of at
            // least two elements; a missing extra or a shorter array throws here. E.g. params
            // {"a", "b"} shows b.
            Intent  intent=getIntent();
            String[] params=intent.getStringArrayExtra("params");
            textView.setText(params[1]);

            // The same array is refilled on every click, so each execute call receives the current
            // token and pickup coordinates.
            nearestParams=new String [3];

            successInsertOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //start the nearesttransportersAsync task and hide the relativelayoutinsert
                    NearTransporters findTransporters = new NearTransporters(v.getContext());
                    loginStatus = new LoginStatus();
                    preferenceValues = new PreferenceValues(v.getContext());

                    nearestParams[0] = LoginStatus.getAccessToken();
                    nearestParams[1] = preferenceValues.getPickupLat();
                    nearestParams[2] = preferenceValues.getPickupLon();

                    //hide the successinsertoverlay
                    successInsertLayout.setVisibility(View.INVISIBLE);

                    // The overlay was hidden just above, and an invisible view receives no taps,
                    // so the confirm view can no longer be tapped to start another task.
                    findTransporters.execute(nearestParams);

                }
            });


            return rootView;
        }

        public Intent getIntent() {
            return intent;
        }

        /**
         * Set by the activity before the view is created; onCreateView depends on it.
         */
        public void setIntent(Intent intent) {
            this.intent = intent;
        }
    }
}
