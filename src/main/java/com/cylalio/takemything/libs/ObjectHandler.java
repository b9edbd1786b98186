package com.cylalio.takemything.libs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.cyritor.cylalio.takemything.ConfirmMap;
import com.cyritor.sunshi.takemything.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Background POST that creates the user's object, or updates it when redirectToEdit is set. The
 * params array is InsertActivity's, with the coordinates GeoHandler wrote into 15 to 18. The
 * result is [0] the server's "success" string, or "false" when the request or parsing failed, [1]
 * the object id and [2] the code the sender gives the carrier.
 */
public class ObjectHandler extends AsyncTask<String[], Void, String[]> {

    /**
     * The posted field for each index of the params array; index 14 holds the mode and is not
     * sent.
     */
    private static final String[] FIELDS = {"name", "pickup_address", "delivery_address",
            "price_for_service", "weight", "max_width", "delivery_minute", "delivery_hour",
            "delivery_day", "delivery_month", "delivery_year", "note", "access_token", "range", null,
            "pickup_latitude", "pickup_longitude", "delivery_latitude", "delivery_longitude"};

    String[] receivedParams = null;
    Context context;
    private boolean redirectToEdit = false;
    private ProgressDialog dialog;
    PreferenceValues preferenceValues;
    OnTaskCompleted listener;

    public ObjectHandler(Context context) {
        this.context = context;
        preferenceValues = new PreferenceValues(context);
        this.dialog = new ProgressDialog(this.context);
    }

    public void setListener(OnTaskCompleted listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
    }

    @Override
    public String[] doInBackground(String[]... params) {
        String[] result = {"false", preferenceValues.getObjectId(), null};
        receivedParams = params[0];
        String url = context.getString(R.string.serverAddress)
                + (getRedirectToEdit() ? "/oauth/edit_object" : "/oauth/add_object");
        List<NameValuePair> posts = new ArrayList<NameValuePair>();
        for (int i = 0; i < FIELDS.length; i++) {
            if (FIELDS[i] != null && receivedParams[i] != null) {
                posts.add(new BasicNameValuePair(FIELDS[i], receivedParams[i]));
            }
        }
        if (getRedirectToEdit()) {
            posts.add(new BasicNameValuePair("id", preferenceValues.getObjectId()));
        }
        try {
            JSONObject response = new JSONObject(PostQueryHanler.request(url, posts));
            result[0] = response.getString("success");
            if (result[0].equals("true")) {
                result[1] = response.getString("id");
                result[2] = response.optString("code");
            }
        } catch (Exception e) {
            Log.v("the object was not saved ", "" + e.getMessage());
        }
        return result;
    }

    /**
     * Runs on the UI thread. On "true" the pickup point, the inserter flag and the id are stored,
     * the code goes to ConfirmMap and the listener is called; otherwise the user is told.
     */
    @Override
    public void onPostExecute(String[] result) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (result[0].equals("true")) {
            new UserAction(context).setInserter(receivedParams[15], receivedParams[16]);
            preferenceValues.setObjectId(result[1]);
            if (context instanceof ConfirmMap) {
                ((ConfirmMap) context).setObjectInsertedCode(result[2]);
            }
            listener.onTaskCompleted();
        } else {
            Toast.makeText(context, R.string.object_failed, Toast.LENGTH_LONG).show();
        }
    }

    public boolean getRedirectToEdit() {
        return redirectToEdit;
    }

    public void setRedirectToEdit(boolean redirect) {
        this.redirectToEdit = redirect;
    }
}
