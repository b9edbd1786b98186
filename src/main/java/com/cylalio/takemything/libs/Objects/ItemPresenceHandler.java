/*
 * Keeps two one-way flags, object present and trip present, in the default shared preferences.
 * Each getter reads the stored flag, which is false when absent, and caches it in a field. Each
 * setter can only turn its flag on, and it commits the change at once.
 */
package com.cylalio.takemything.libs.Objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ItemPresenceHandler {

    private Context mContext = null;

    private boolean ObjectPrensent = false;
    private boolean TripPrensent = false;

    SharedPreferences.Editor editor = null;
    private SharedPreferences mSharedPreferences = null;

    public ItemPresenceHandler( Context context){
        mContext = context;
        mSharedPreferences= PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = mSharedPreferences.edit();

    }

    /**
     * Leaves the preferences and the editor null, so every getter and setter needs an instance
     * built with a Context.
     */
    public ItemPresenceHandler(){

    }

    public boolean getObjectPresence(){
        ObjectPrensent = mSharedPreferences.getBoolean("ObjectPrensent",false);
        return ObjectPrensent;
    }

    public void setObjectPrensent(){
        ObjectPrensent = true;
        editor.putBoolean("ObjectPrensent",true);
        editor.commit();
    }

    public boolean getTripPresence(){
        TripPrensent = mSharedPreferences.getBoolean("TripPrensent",false);
        return TripPrensent;
    }

    public void setTripPrensent(){
        TripPrensent = true;
        editor.putBoolean("TripPrensent",true);
        editor.commit();
    }

}
