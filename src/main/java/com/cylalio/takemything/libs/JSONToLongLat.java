/*
 * Looks up a stored address by index through PreferenceValues, reads the longitude and latitude
 * strings from its nested "coordinates" object, and returns them as a two-element array with
 * longitude first.
 */
package com.cylalio.takemything.libs;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONToLongLat {

    public static String[] transformJSONToLongLat(String index, Context context) {
        String[] resultArray =  new String[2];
        String lon;
        String lat;
        PreferenceValues preferenceValues = new PreferenceValues(context);

        try {
            JSONObject addressJSON = new JSONObject(preferenceValues.getOneAddress(index));
            JSONObject coords = addressJSON.getJSONObject("coordinates");

            lon = coords.getString("lon");
            lat = coords.getString("lat");

            // Both values are read before either is stored, so a missing "lat" leaves both entries
            // null; {"coordinates":{"lon":"13.4","lat":"52.5"}} gives ["13.4","52.5"].
            resultArray[0] = lon;
            resultArray[1] = lat;
        }   catch(JSONException ex) {
            // entries stay null when the stored address can't be parsed
        }


        return resultArray;
    }

}
