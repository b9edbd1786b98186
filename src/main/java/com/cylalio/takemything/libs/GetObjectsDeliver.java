/*
 * Requests the objects to deliver for one id with a GET to the server's get_objects_to_deliver
 * endpoint. The id goes in as a path segment, and the access token from LoginStatus goes in as a
 * query parameter. A progress dialog is shown for the duration of the request. doInBackground
 * returns a one-element array with the reply text or with null. onPostExecute dismisses the dialog
 * and, for non-null text, passes that text to the listener with "objectDetails::" in front of it.
 */
package com.cylalio.takemything.libs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cyritor.sunshi.takemything.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GetObjectsDeliver extends AsyncTask<String, Void, String[]> {

    JSONObject responseJSON;
    /**
     * Not assigned in this class; getAccessToken is static, so the token lookup goes through the
     * class and does not need an instance here.
     */
    LoginStatus loginStatus;
    private OnTaskCompleted listener;
    private ProgressDialog dialog;
    Context context;

    public GetObjectsDeliver(Context appContext) {
        context = appContext;
        // The dialog is shown in onPreExecute and dismissed in onPostExecute, whether or not a
        // reply came back.
        dialog = new ProgressDialog(appContext);
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
    }


    @Override
    public String[] doInBackground(String... params) {

        Log.v("start doIn ", " inside GetObjectDetails");
        // Element 0 is overwritten with jsonResult at the end of the method; only the early
        // returns use a fresh array, whose entry is null.
        String[] resultString = {"null"};
        String jsonResult = null;
        try {
            String serverAddress = context.getString(R.string.serverAddress);

            String pathToOurFile = serverAddress + "/oauth/get_objects_to_deliver";
            String accessToken = "?access_token=" + loginStatus.getAccessToken();

            // With no argument, this indexing throws; the outer catch logs it and the null result
            // goes back.
            String id = params[0];
            Log.v("inside doIn GetObjectDetails ", "here 2");
            String urlWithId = pathToOurFile + "/" + id;
            // For id 42 and token abc, the request URL is serverAddress +
            // "/oauth/get_objects_to_deliver/42?access_token=abc"; the logged form leaves out the
            // token.
            String urlToRequest = urlWithId + accessToken;
            Log.v("url is ", urlWithId);
            URL url = new URL(urlToRequest);


            // Create the request and open the connection
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // A failure to connect skips the inner try and lands in the outer catch, which leaves
            // jsonResult null.
            urlConnection.connect();

            // Read the input stream into a String
            try {
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                // The finally block still disconnects on this return, and the null entry keeps the
                // listener from being called.
                if (inputStream == null) {
                    // Nothing to do.
                    return new String[1];
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                Log.v("point means ", " connection was successful");
                // Each line is appended with a trailing newline, so a one-line reply {"a":1}
                // becomes {"a":1} followed by a newline.
                while ((line = reader.readLine()) != null) {
                    // Since it's JSON, adding a newline isn't necessary (it won't affect parsing)
                    // But it does make debugging a *lot* easier if you print out the completed
                    // buffer for debugging.
                    buffer.append(line + "\n");
                }
                if (buffer.length() == 0) {
                    // Stream was empty.  No point in parsing.
                    return new String[1];
                }
                jsonResult = buffer.toString();
                try {
                    JSONObject jsonResponse = new JSONObject(jsonResult);
                } catch (JSONException e) {
                }

                Log.v("result JSON objects deliver ", jsonResult);
            } catch (Exception e) {
                Log.v("Exception is ", e.getMessage());
            } finally {
                urlConnection.disconnect();
            }
            try {
                // If jsonResult is null or not JSON, the exception is caught and logged, and the
                // raw text is still returned.
                responseJSON = new JSONObject(jsonResult);

            } catch (Exception jex) {
                Log.v("the jex is ", jex.getMessage());
            }

        } catch (Exception ex) {
            Log.v("exception", ex.getMessage());
            System.out.print(ex.getStackTrace());
            Log.v("Fail get coordis ", ex.getStackTrace().toString());

        }
        resultString[0] = jsonResult;
        return resultString;
    }

    @Override
    public void onPostExecute(String result[]) {

        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        if (result[0] != null) {
            Log.v("in postExecute Objects Deliver ", "" + result[0]);

            // The reply {"a":1} reaches the listener as "objectDetails::{"a":1}" plus the newline
            // added while reading; a listener must be set before execute.
            listener.onTaskCompleted("objectDetails::" + result[0]);
        }

    }

    public OnTaskCompleted getListener() {
        return listener;
    }

    public void setListener(OnTaskCompleted listener) {
        this.listener = listener;
    }
}
