/*
 * Deletes one transport on the server in the background by posting the current access token and
 * the given id to serverAddress plus /oauth/delete_transport. The reply body is read line by line
 * and returned, or the empty string on any failure. onPostExecute dismisses the progress dialog
 * and tries to parse the reply into deleteTransportJSON.
 */
package com.cylalio.takemything.libs;

import android.app.ProgressDialog;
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
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DeleteTransport extends AsyncTask<String, Void, String> {
    /**
     * Set only in onPostExecute after a successful parse; an empty or non-JSON reply leaves it
     * unchanged.
     */
    JSONObject deleteTransportJSON;
    Context context;

    private ProgressDialog dialog;


    public DeleteTransport(Context context) {
        this.context = context;
        dialog = new ProgressDialog(context);
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
    }

    @Override
    public String doInBackground(String... params) {

        // Fetched from LoginStatus on the background thread when the task runs, not when it is
        // constructed.
        String access_token = LoginStatus.getAccessToken();
        String jsonResult = "";
        Log.v("inside sendObjectInfo ", " before 1st try");
        try {

            String url = context.getString(R.string.serverAddress) + "/oauth/delete_transport";

            URL urlObj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("access_token", access_token));
            // params[0] is the transport id; calling execute with no arguments throws here, and
            // the outer catch returns the empty string.
            nameValuePairs.add(new BasicNameValuePair("id", params[0]));


            Log.v("inside DeleteTransport ", " before try");
            try {
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                writer.write(PostQueryHanler.getQuery(nameValuePairs));
                writer.flush();
                writer.close();
                os.close();
                conn.connect();

                Log.v("inside DeleteTransport ", " after url connect");
                // Let's read the response
                conn.getResponseMessage();
                InputStream inputStream = null;

                // getInputStream throws for an HTTP error status; the catch below then leaves
                // jsonResult empty.
                inputStream = conn.getInputStream();
                StringBuffer buffer = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                // Each line gets a newline appended, so "a\r\nb" is returned as "a\nb\n".
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }
                if (buffer.length() == 0) {
                    Log.v("insertion failed ", new Integer(0).toString());
                }
                jsonResult = buffer.toString();
                Log.v("JSON result", jsonResult);
            } catch (Exception ex) {
                Log.v("Exception is ", ex.getMessage());
            } finally {
                // Releases the connection whether the read succeeded or failed.
                conn.disconnect();
            }

        } catch (Exception ex) {
        }
        return jsonResult;
    }

    @Override
    public void onPostExecute(String result) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        try {
            // An empty result, returned on any failure, makes this throw, and the empty catch
            // leaves deleteTransportJSON as it was.
            deleteTransportJSON = new JSONObject(result);
            Log.v("JSON object delete JSON object ", deleteTransportJSON.toString());
        } catch (Exception e) {

        }
    }
}
