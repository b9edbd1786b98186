/*
 * Posts an access token and a language code as a form body to the server's get_notifications
 * endpoint on a background thread, then hands the raw reply text to an OnTaskCompleted listener on
 * the UI thread. The caller builds the task with a Context and sets the listener. It then executes
 * the task with one String array: the token comes first and the language second. doInBackground
 * collects the reply into jsonResult and returns it, and onPostExecute forwards it unchanged. A
 * failure at any step leaves jsonResult at its starting value, so the listener then receives an
 * empty string.
 */
package com.cylalio.takemything.libs;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cyritor.sunshi.takemything.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetNotifications extends AsyncTask<String[], Void, String> {


    /**
     * Keeps the caller's array. Entries 0 and 1 must both exist; otherwise building the params
     * throws, the outer catch prints the trace and the empty result is returned.
     */
    String[] receivedParams = null;
    /**
     * Replaced only after the whole reply has been read, so each failure path returns this initial
     * value.
     */
    String jsonResult = "";
    private OnTaskCompleted listener;
    Context context;

    /**
     * The context is used only to read the server address string resource in doInBackground.
     */
    public GetNotifications(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {

        Log.v("in GetNotifications", "GetNotifications");
    }

    @Override
    public String doInBackground(String[]... taskParams) {

        try {
            String serverAddress = context.getString(R.string.serverAddress);

            String pathToOurFile = serverAddress + "/oauth/get_notifications";
            this.receivedParams = taskParams[0];

            URL urlToRequest = new URL(pathToOurFile);
            HttpURLConnection urlConnection = (HttpURLConnection) urlToRequest.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", this.receivedParams[0]));
            params.add(new BasicNameValuePair("lang", this.receivedParams[1]));

            try {
                // Opening the output stream sends the request, so the body has to be written and
                // closed before the reply is read; the connect() call after this finds the
                // connection already open and does nothing more.
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(PostQueryHanler.getQuery(params));
                writer.flush();
                writer.close();
                os.close();

                Log.v("before connection 2", "this point 2");
                urlConnection.connect();
                Log.v("before connection 2", "this point 3");
                Log.v("response message ", urlConnection.getResponseMessage());

                // For an HTTP error status, getInputStream throws an IOException, which the inner
                // catch logs, and jsonResult keeps its initial value.
                InputStream inputStream = urlConnection.getInputStream();

                StringBuffer buffer = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    // Since it's JSON, adding a newline isn't necessary (it won't affect parsing)
                    // But it does make debugging a *lot* easier if you print out the completed
                    // buffer for debugging.
                    buffer.append(line + "\n");
                }
                // The check only logs; an empty reply still reaches the next step and sets
                // jsonResult to the empty buffer text.
                if (buffer.length() == 0) {
                    Log.v("insert failed 1", new Integer(0).toString());

                    // Stream was empty.  No point in parsing.
                }
                jsonResult = buffer.toString();
                Log.e("JSON result is", jsonResult);
            } catch (Exception e) {
                Log.v("Exception is ", e.getMessage());
            } finally {
                // Runs on every way out of the inner try, exceptions included, so the connection
                // is released before the result is returned.
                urlConnection.disconnect();
            }

        } catch (MalformedURLException m) {
            m.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonResult;
    }

    @Override
    protected void onPostExecute(String jsonResult) {
        // do UI work here
        Log.v("in GetNotifications", "onPostExecute");
        // Runs on the UI thread with whatever doInBackground returned. listener is used without a
        // null check, so setListener must be called before execute.
        listener.onTaskCompleted(jsonResult);

    }

    public OnTaskCompleted getListener() {
        return listener;
    }

    public void setListener(OnTaskCompleted listener) {
        this.listener = listener;
    }
}
