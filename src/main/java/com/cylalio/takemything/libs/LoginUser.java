/*
 * Runs a password-grant login off the UI thread. The dialog is built in the constructor, shown in
 * onPreExecute and dismissed in onPostExecute. doInBackground posts the grant fields through
 * PostQueryHanler.request and turns any failure into "". As a result, a network error, a refused
 * login and a reply without a token all reach the same toast in onPostExecute.
 */
package com.cylalio.takemything.libs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.cyritor.cylalio.takemything.InsertActivity;
import com.cyritor.cylalio.takemything.MainActivity;
import com.cyritor.cylalio.takemything.TransportActivity;
import com.cyritor.sunshi.takemything.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Logs the user in with a password grant. params[0] is the e-mail and params[1] the password. On
 * success the token is stored where LoginStatus reads it and the screen the stored intention names
 * opens; a refused login only shows a message.
 */
public class LoginUser extends AsyncTask<String[], Void, String> {

    Context context;
    /**
     * Tied to the context given to the constructor; setContext does not rebuild it.
     */
    private ProgressDialog dialog;

    public LoginUser(Context context) {
        this.context = context;
        dialog = new ProgressDialog(context);
    }

    /**
     * Only later uses of context change; the dialog keeps the constructor's context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
    }

    @Override
    public String doInBackground(String[]... params) {
        List<NameValuePair> posts = new ArrayList<NameValuePair>();
        posts.add(new BasicNameValuePair("grant_type", "password"));
        posts.add(new BasicNameValuePair("client_id", "YOUR_CLIENT_ID"));
        posts.add(new BasicNameValuePair("client_secret", "YOUR_CLIENT_SECRET"));
        // These reads sit outside the try, so execute needs one array of at least two entries or
        // the task throws in the background.
        posts.add(new BasicNameValuePair("username", params[0][0]));
        posts.add(new BasicNameValuePair("password", params[0][1]));
        try {
            return PostQueryHanler.request(context.getString(R.string.serverAddress) + "/oauth/access_token", posts);
        } catch (Exception e) {
            // a refused login answers an error status and ends here
            Log.v("login failed ", "" + e.getMessage());
            // An empty reply makes the JSONObject parse below throw, which shows login_failed.
            return "";
        }
    }

    @Override
    public void onPostExecute(String jsonResult) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        String accessToken;
        try {
            // getString throws when the key is absent, so an error body without access_token also
            // ends in the toast.
            accessToken = new JSONObject(jsonResult).getString("access_token");
        } catch (Exception e) {
            Toast.makeText(context, R.string.login_failed, Toast.LENGTH_LONG).show();
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_prefrences), Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once, so the screen started next can already
        // read the token.
        sharedPreferences.edit().putString(context.getString(R.string.pref_ouath_key), accessToken).apply();

        Intent intent;
        // Set by MainActivity.openForm before it sent the user here; "insert" opens InsertActivity
        // and "transport" opens TransportActivity.
        String intention = new PreferenceValues(context).getIntention();
        if (intention.equals("insert")) {
            intent = new Intent(context, InsertActivity.class);
            intent.putExtra(context.getString(R.string.editObject), "false");
        } else if (intention.equals("transport")) {
            intent = new Intent(context, TransportActivity.class);
            intent.putExtra(context.getString(R.string.editTransport), "false");
        } else {
            // Any other intention value lands on the home screen.
            intent = new Intent(context, MainActivity.class);
        }
        // Needed because context need not be an Activity; starting an activity from a non-Activity
        // context without this flag throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
