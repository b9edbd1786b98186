/*
 * Stores and reads the app's text settings in one private SharedPreferences file whose name is the
 * text of the shared_prefrences string resource. Every accessor reopens that file through the held
 * Context and uses the text of another string resource as the key, so the resource text, not the
 * Java method name, decides which entry is touched. Setters write one key with apply(), which
 * updates the in-memory copy at once and saves to disk in the background, so a getter called right
 * after sees the new value. Getters fall back to different defaults per key, and the transporter
 * flag is tied to a separate recurring entry.
 */
package com.cylalio.takemything.libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyritor.sunshi.takemything.R;

public class PreferenceValues
{
    /**
     * The only state of the class; every accessor goes through it, so it must be non-null before
     * any call, and after setContext replaces it later calls resolve resources and preferences
     * through the new Context.
     */
    private Context context;

    public PreferenceValues(Context context)
    {
        this.setContext(context);
    }

    /**
     * Returns the longitude as stored text, or "" when the key is absent; nothing here parses it
     * as a number.
     */
    public String getPickupLon()
    {
        // Logs the key text taken from the resource, not the stored value.
        Log.v("the pickup string is ", this.getContext().getString(R.string.pickup_lon) + "\n");
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getString(R.string.shared_prefrences), Context.MODE_PRIVATE);

        String returnedValue = sharedPreferences.getString(getContext().getString(R.string.pickup_lon), "");
        Log.v("then the pickup lon is ", returnedValue + "\n");

        return returnedValue;
    }

    public String getAccessToken()
    {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getString(R.string.shared_prefrences), Context.MODE_PRIVATE);

        // When no token was stored, the text of the pref_default_ouath_key resource is returned
        // instead of an empty string.
        return sharedPreferences.getString(getContext().getString(R.string.pref_ouath_key), getContext().getString(R.string.pref_default_ouath_key));
    }

    public void setTransportersRequest(String textString)
    {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(this.context.getString(R.string.shared_prefrences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(this.context.getString(R.string.transportersRequest), textString);
        editor.apply();
    }

    public void setObjectId(String textString)
    {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(this.context.getString(R.string.shared_prefrences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(this.context.getString(R.string.objectId), textString);
        editor.apply();
    }

    public String getObjectId()
    {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getString(R.string.shared_prefrences), Context.MODE_PRIVATE);
        // With no stored id, the default is the text of the objectId key resource itself, so an
        // unset value comes back as that key text rather than "".
        String returnedValue = sharedPreferences.getString(getContext().getString(R.string.objectId), getContext().getString(R.string.objectId));

        Log.v("the object id is  ", returnedValue + "\n");

        return returnedValue;
    }



    public void setTransportId(String textString)
    {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(this.context.getString(R.string.shared_prefrences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(this.context.getString(R.string.transportId), textString);
        editor.apply();
    }

    public String getTransportId()
    {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getString(R.string.shared_prefrences), Context.MODE_PRIVATE);

        // Same fallback as getObjectId: an absent entry returns the text of the transportId
        // resource used as the key.
        String returnedValue = sharedPreferences.getString(getContext().getString(R.string.transportId), getContext().getString(R.string.transportId));

        Log.v("the object id is  ", returnedValue + "\n");

        return returnedValue;
    }

    public void setTransportersRequestDetails(String textString)
    {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(this.context.getString(R.string.shared_prefrences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(this.context.getString(R.string.transportersRequestDetails), textString);
        editor.apply();
    }

    public String getTransportersRequest()
    {
        SharedPreferences sharedPreferences = this.getContext().getSharedPreferences(this.getContext().getString(R.string.shared_prefrences), Context.MODE_PRIVATE);

        // An absent entry returns the text of the transportersRequestDefault resource.
        return sharedPreferences.getString(this.getContext().getString(R.string.transportersRequest), this.getContext().getString(R.string.transportersRequestDefault));
    }

    /**
     * Reads the idOfTransporter key, which is a different entry from the transportId key that
     * setTransportId and getTransportId use; nothing in this class writes it.
     */
    public String getIdOfTransport()
    {
        SharedPreferences sharedPreferences = this.getContext().getSharedPreferences(this.getContext().getString(R.string.shared_prefrences), Context.MODE_PRIVATE);

        return sharedPreferences.getString(this.getContext().getString(R.string.idOfTransporter), "");
    }

    public String getPickupLat()
    {
        Log.v("the pickup lat string is ", this.getContext().getString(R.string.pickup_lat) + "\n");
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getString(R.string.shared_prefrences), Context.MODE_PRIVATE);

        String returnedValue = sharedPreferences.getString(getContext().getString(R.string.pickup_lat), "");
        Log.v("then the pickup lon is ", returnedValue + "\n");

        return returnedValue;
    }

    /**
     * RegistereLocation stores the raw /coordinate reply text here for the mainAddress slot, so
     * the value is JSON text rather than a plain address.
     */
    public void setRegisterAddress(String textString)
    {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(this.context.getString(R.string.shared_prefrences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(this.context.getString(R.string.userRegisterAddressText), textString);
        editor.apply();
    }

    public String getRegisterAddress()
    {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getString(R.string.shared_prefrences), Context.MODE_PRIVATE);

        String idAddress = sharedPreferences.getString(getContext().getString(R.string.userRegisterAddressText), "");
        Log.v("then the registerer Address  ", idAddress + "\n");

        return idAddress;
    }

    public void setFavoriteAddress(String textString)
    {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(this.context.getString(R.string.shared_prefrences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(this.context.getString(R.string.userFavoriteAddress), textString);
        editor.apply();
    }

    public String getFavoriteAddress()
    {
        SharedPreferences sharedPreferences = this.getContext().getSharedPreferences(this.getContext().getString(R.string.shared_prefrences), Context.MODE_PRIVATE);

        String idAddress = sharedPreferences.getString(this.getContext().getString(R.string.userFavoriteAddress), "");
        Log.v("then the favorite Address  ", idAddress + "\n");

        return idAddress;
    }

    /**
     * Maps a slot name to its getter by exact, case-sensitive match: "favoriteAddress2" reads
     * userFavoriteAddress2, while "FavoriteAddress" or any other text returns null, and a null
     * argument throws NullPointerException.
     */
    public String getOneAddress(String searcher_string)
    {

        if(searcher_string.equals("mainAddress"))
        {
            return getRegisterAddress();
        }
        else if(searcher_string.equals("favoriteAddress"))
        {
            return getFavoriteAddress();
        }
        else if(searcher_string.equals("favoriteAddress2"))
        {
            return getFavoriteAddress2();
        }

        return null;
    }

    public void setFavoriteAddress2(String textString)
    {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(this.context.getString(R.string.shared_prefrences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(this.context.getString(R.string.userFavoriteAddress2), textString);
        editor.apply();
    }

    public String getFavoriteAddress2()
    {
        SharedPreferences sharedPreferences = this.getContext().getSharedPreferences(this.getContext().getString(R.string.shared_prefrences), Context.MODE_PRIVATE);

        String idAddress = sharedPreferences.getString(this.getContext().getString(R.string.userFavoriteAddress2), "");
        Log.v("then the favorite Address  ", idAddress + "\n");

        return idAddress;
    }

    public void setIntention(String textString)
    {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(this.context.getString(R.string.shared_prefrences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(this.context.getString(R.string.intention), textString);
        editor.apply();
    }

    public String getIntention()
    {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getString(R.string.shared_prefrences), Context.MODE_PRIVATE);

        String returnedValue = sharedPreferences.getString(getContext().getString(R.string.intention), "");
        Log.v("then the intention  ", returnedValue + "\n");

        return returnedValue;
    }
    public void setInserter(String textString)
    {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(this.context.getString(R.string.shared_prefrences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(this.context.getString(R.string.inserter), textString);
        editor.apply();
    }

    public String getInserter()
    {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getString(R.string.shared_prefrences), Context.MODE_PRIVATE);

        // The default is the text "false", so callers compare strings, not booleans.
        return sharedPreferences.getString(getContext().getString(R.string.inserter), "false");
    }

    /**
     * Writes the text "true" and leaves the recurring entry untouched.
     */
    public void setTransporter()
    {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(this.context.getString(R.string.shared_prefrences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(this.context.getString(R.string.transporter), "true");
        editor.apply();
    }

    /**
     * Clears the transporter flag unless a recurring entry says otherwise. For example, recurring
     * "true" with forceTransporter false changes nothing, while recurring "true" with
     * forceTransporter true writes transporter "false" and removes recurring.
     */
    public void unSetTransporter(boolean forceTransporter)
    {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(this.context.getString(R.string.shared_prefrences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();


        // An absent recurring entry defaults to "false", so with no entry the flag is always
        // cleared; any text other than exactly "false" blocks an unforced clear.
        String recurringCheck = sharedPreferences.getString(this.getContext().getString(R.string.recurring), "false");


        if (recurringCheck.equals("false") || forceTransporter)
        {
            editor.putString(this.context.getString(R.string.transporter), "false");
            // Removing recurring in the same edit means a later unforced call finds no entry and
            // clears the flag.
            editor.remove(this.getContext().getString(R.string.recurring));
            editor.apply();
        }
    }

    public String getTransporter()
    {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getString(R.string.shared_prefrences), Context.MODE_PRIVATE);

        // An absent flag returns the text of the transporter_default resource.
        return sharedPreferences.getString(getContext().getString(R.string.transporter), getContext().getString(R.string.transporter_default));
    }

    public Context getContext()
    {
        return context;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    /**
     * The text of the serverAddress resource serves here as a preference key, while the network
     * tasks in this package use that same resource text directly as their base URL.
     */
    public String getServerAddress()
    {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getString(R.string.shared_prefrences), Context.MODE_PRIVATE);

        String retrieved = sharedPreferences.getString(getContext().getString(R.string.serverAddress), "");
        Log.v("the server address is ", retrieved);
        return retrieved;
    }
}
