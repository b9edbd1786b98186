/*
 * Sends an accept-transport request to the server in the background and returns the raw reply
 * body. The caller passes one String array whose first three entries become the access_token,
 * transport_id and object_id form fields. doInBackground posts them to serverAddress plus
 * /oauth/accept_transport and reads the reply line by line. The progress dialog is shown in
 * onPreExecute and dismissed in onPostExecute, which does nothing else with the result.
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
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AskToTransport extends AsyncTask<String[], Void, String> {
    Context context;
    String[] receivedParams = null;
    /**
     * Holds the reply text and stays empty when any step fails, so the empty string is what
     * doInBackground returns on error.
     */
    String jsonResult = "";

    private ProgressDialog dialog;

    public AskToTransport(Context context) {
        this.context = context;
        dialog = new ProgressDialog(context);
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
        Log.v("in AskToTransport", "onPreExecute");
    }

    public String doInBackground(String[]... params) {

        try {
            String url = context.getString(R.string.serverAddress) + "/oauth/accept_transport";

            // params[0] needs at least three entries; a shorter array throws inside the outer try,
            // and the method then returns the empty string.
            receivedParams = params[0];

            URL urlObj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            Log.v("the object id is ", receivedParams[2]);

            nameValuePairs.add(new BasicNameValuePair("access_token", receivedParams[0]));
            nameValuePairs.add(new BasicNameValuePair("transport_id", receivedParams[1]));
            nameValuePairs.add(new BasicNameValuePair("object_id", receivedParams[2]));

            try {
                // The form body goes out through getOutputStream before the response is read,
                // which is how HttpURLConnection sends a POST body.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                writer.write(PostQueryHanler.getQuery(nameValuePairs));
                writer.flush();
                writer.close();
                os.close();
                Log.v("before connection 2", "this point 2");
                conn.connect();
                Log.v("before connection 2", "this point 3");

                Log.v("response message ", conn.getResponseMessage());

                InputStream inputStream = null;

                // getInputStream throws for an HTTP error status, which lands in the catch below
                // and leaves jsonResult empty.
                inputStream = conn.getInputStream();
                StringBuffer buffer = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                // Each line is re-terminated with a newline, so a reply of "a\r\nb" comes back as
                // "a\nb\n".
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }
                if (buffer.length() == 0) {
                    Log.v("insert failed 1", new Integer(0).toString());
                }
                jsonResult = buffer.toString();
                Log.v("JSON result is", jsonResult);

            } catch (Exception ex) {
                Log.v("Exception is ", ex.getMessage());
            } finally {
                // Runs whether the read succeeded or failed, releasing the connection either way.
                conn.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonResult;
    }

    @Override
    protected void onPostExecute(String result) {
        Log.v("in AskToTransport", "onPostExecute");
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

    }
}
