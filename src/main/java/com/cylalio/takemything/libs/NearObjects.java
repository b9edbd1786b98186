package com.cylalio.takemything.libs;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.cyritor.cylalio.takemything.ObjectsMap;
import com.cyritor.sunshi.takemything.R;

import org.json.JSONObject;

/**
 * Asks for the objects near the user's trip: within the start range in params[2] when an array is
 * given, else within the trip's own range. For the map the reply goes to the listener; otherwise
 * ObjectsMap opens with it, or the listener hears "0" when nothing is near.
 */
public class NearObjects extends AsyncTask<String[], Void, String> {

    Context context;
    OnTaskCompleted listener;
    String[] receivedParams;
    private boolean requestFromMap = false;

    public NearObjects(Context context) {
        this.context = context;
    }

    public void setListener(OnTaskCompleted listener) {
        this.listener = listener;
    }

    public void setRequestFromMap(boolean requestFromMap) {
        this.requestFromMap = requestFromMap;
    }

    @Override
    public String doInBackground(String[]... params) {
        // ObjectsMap opened from a notification has no array yet and passes null.
        receivedParams = params[0];
        String url = context.getString(R.string.serverAddress) + "/oauth/get_near_objects?access_token="
                + LoginStatus.getAccessToken();
        if (receivedParams != null && receivedParams[2] != null) {
            url += "&range=" + receivedParams[2];
        }
        try {
            return PostQueryHanler.request(url, null);
        } catch (Exception e) {
            Log.v("near objects failed ", "" + e.getMessage());
            return "";
        }
    }

    @Override
    public void onPostExecute(String jsonResult) {
        if (requestFromMap) {
            listener.onTaskCompleted(jsonResult);
            return;
        }
        int found = 0;
        try {
            found = new JSONObject(jsonResult).getJSONArray("objects").length();
        } catch (Exception e) {
            Log.v("no objects in ", jsonResult);
        }
        if (found == 0) {
            listener.onTaskCompleted("0");
        } else {
            Intent intent = new Intent(context, ObjectsMap.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("jsonResult", jsonResult);
            intent.putExtra("params", receivedParams);
            context.startActivity(intent);
        }
    }
}
