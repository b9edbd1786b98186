/*
 * Reads and writes the app's role flags in one private SharedPreferences file, whose name comes
 * from a string resource. The transporter and inserter roles each have a set method that stores
 * "true" with related data, a get method that reads the flag with a resource default, and a setNot
 * method that stores "false". Flags are stored as strings rather than booleans, so callers compare
 * the text.
 */
package com.cylalio.takemything.libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyritor.sunshi.takemything.R;

public class UserAction {

    /**
     * Used both to open the preferences file and to resolve the resource strings used as keys;
     * must be non-null before any other call.
     */
    private Context context;

    public UserAction(Context context){
        setContext(context);
    }

    public Context getContext(){
        return context;
    }

    public void setContext(Context context){
        this.context = context;
    }

    // generic get
    public SharedPreferences getPreferences(){
        // Every method below goes through here, so all of them read and write the same file.
        Context context = this.getContext();
        SharedPreferences preferences = context.getSharedPreferences(
                context.getString(R.string.shared_prefrences),Context.MODE_PRIVATE );

        return preferences;
    }


    // Transporter specific
    public void setTransporter(String idOfTransporter, String recurring){
        Log.e("LUCA", "setTransporter called with idOfTransporter: "+idOfTransporter);
        // The id, the transporter flag "true" and the recurring value are written through one
        // editor, so they are applied as one batch.
        SharedPreferences.Editor preferencesEditor = getPreferences().edit();
        preferencesEditor.putString(context.getString(
                R.string.idOfTransporter),idOfTransporter);
        preferencesEditor.putString(context.getString(
                R.string.transporter),"true");
        preferencesEditor.putString(context.getString(
                R.string.recurring),recurring);
        // apply queues the disk write and returns at once, and the new values are visible to
        // readers of the same preferences straight away.
        preferencesEditor.apply();
    }

    public String getTransportStatus(){
        Log.e("LUCA", "getTransportStatus called");
        // Returns the transporter flag. It falls back to the transporter_default resource when
        // nothing has been saved.
        String transportStatus = getPreferences().getString(
                getContext().getString(R.string.transporter),
                getContext().getString(R.string.transporter_default));
        return transportStatus;
    }
    /**
     * Only the flag becomes "false"; the stored id and recurring value are left in place.
     */
    public void setNotTransporter(){
        Log.e("LUCA", "setNotTransporter called");
        SharedPreferences.Editor preferencesEditor = getPreferences().edit();
        preferencesEditor.putString(context.getString(
                R.string.transporter),"false");
        preferencesEditor.apply();
    }


    // Inserter specific
    public void setInserter(String pick_up_lat, String pick_up_lon){
        Log.e("LUCA", "setInserter called");
        // The pickup coordinates go under the literal keys "pickup_lat" and "pickup_lon" rather
        // than resource-based keys.
        SharedPreferences.Editor preferencesEditor = getPreferences().edit();
        preferencesEditor.putString(context.getString(
                R.string.inserter),"true");
        preferencesEditor.putString("pickup_lat",pick_up_lat);
        preferencesEditor.putString("pickup_lon",pick_up_lon);
        Log.v("pick up lat is ", pick_up_lat);
        Log.v("pick up lon is ",pick_up_lon);
        preferencesEditor.apply();
    }
    /**
     * Returns the saved inserter flag, or the inserter_default resource when none has been saved.
     */
    public String getInserterStatus(){
        Log.e("LUCA", "getInserterStatus called");
        String inserterStatus = getPreferences().getString(
                getContext().getString(R.string.inserter),
                getContext().getString(R.string.inserter_default));
        return inserterStatus;
    }
    /**
     * Only the flag is reset; the saved pickup coordinates stay.
     */
    public void setNotInserter(){
        Log.e("LUCA", "setNotInserter called");
        SharedPreferences.Editor preferencesEditor = getPreferences().edit();
        preferencesEditor.putString(context.getString(
                R.string.inserter),"false");
        preferencesEditor.apply();
    }

}
