package com.cylalio.takemything.libs;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.cyritor.cylalio.takemything.TransportersMap;
import com.cyritor.sunshi.takemything.R;

import org.json.JSONObject;

/**
 * Asks for the carriers whose trips start near the user's object: within the range in params[2]
 * when the map asks, else within the object's own range. For the map the reply goes to the
 * listener; otherwise the owner's confirmed requests are stored and TransportersMap opens.
 */
public class NearTransporters extends AsyncTask<String[], Void, String> {

    Context context;
    OnTaskCompleted listener;
    String[] receivedParams;
    String transportersRequest;
    private boolean requestFromMap = false;

    public NearTransporters(Context context) {
        this.context = context;
        transportersRequest = context.getString(R.string.transportersRequestDefault);
    }

    public void setListener(OnTaskCompleted listener) {
        this.listener = listener;
    }

    public void setRequestFromMap(boolean requestFromMap) {
        this.requestFromMap = requestFromMap;
    }

    @Override
    public String doInBackground(String[]... params) {
        receivedParams = params[0];
        String url = context.getString(R.string.serverAddress) + "/oauth/get_near_transporters?access_token="
                + LoginStatus.getAccessToken();
        if (requestFromMap) {
            url += "&range=" + receivedParams[2];
        } else {
            String requests = new GetTransportRequests(new LoginStatus()).doInBackground();
            try {
                // the default "empty" stays unless some carrier asked for the object
                if (new JSONObject(requests).getJSONArray("confirmed_transports").length() > 0) {
                    transportersRequest = requests;
                }
            } catch (Exception e) {
                Log.v("no confirmed requests in ", "" + requests);
            }
        }
        try {
            return PostQueryHanler.request(url, null);
        } catch (Exception e) {
            Log.v("near transporters failed ", "" + e.getMessage());
            return "";
        }
    }

    @Override
    public void onPostExecute(String jsonResult) {
        if (requestFromMap) {
            listener.onTaskCompleted(jsonResult);
            return;
        }
        new PreferenceValues(context).setTransportersRequest(transportersRequest);
        Intent intent = new Intent(context, TransportersMap.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("jsonResult", jsonResult);
        intent.putExtra("params", receivedParams);
        context.startActivity(intent);
    }
}
