/*
 * Sends a contact request for a transport to the server in the background and hands the raw reply
 * body to a listener. The caller passes one String array holding, in order, the access token,
 * transport id, target user id, and the sender's name, email and phone. These become form fields
 * alongside the fixed message contact_pack_owner and are posted to serverAddress plus
 * /oauth/send_push_to_user. A progress dialog spans the request, and onPostExecute dismisses it
 * before passing the listener the body, or the empty string when the request failed.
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

public class ContactTransporter extends AsyncTask<String[], Void, String> {
    Context context;
    String[] receivedParams = null;
    /**
     * Stays empty unless a reply body was fully read, so failures reach the listener as the empty
     * string.
     */
    String jsonResult = "";
    private ProgressDialog dialog;
    /**
     * Must be set through setListener before the task finishes, because onPostExecute calls it
     * without a null check.
     */
    private OnTaskCompleted listener;

    public ContactTransporter(Context context) {
        this.context = context;
        dialog = new ProgressDialog(context);
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
        Log.v("in ContactTransporter", "onPreExecute");
    }

    public String doInBackground(String[]... params) {

        try {
            String url = context.getString(R.string.serverAddress) + "/oauth/send_push_to_user";
            // Requires at least six entries; a shorter array throws inside the outer try and the
            // task returns the empty string.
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
            nameValuePairs.add(new BasicNameValuePair("userid", receivedParams[2]));
            nameValuePairs.add(new BasicNameValuePair("message", "contact_pack_owner"));
            nameValuePairs.add(new BasicNameValuePair("userName", receivedParams[3]));
            nameValuePairs.add(new BasicNameValuePair("userEmail", receivedParams[4]));
            nameValuePairs.add(new BasicNameValuePair("userPhone", receivedParams[5]));

            try {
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

                // getInputStream throws for an HTTP error status, which the catch below turns into
                // an empty result.
                inputStream = conn.getInputStream();
                StringBuffer buffer = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                // Lines are re-joined with a newline, so a reply of "a\r\nb" becomes "a\nb\n".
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
                // Releases the connection whether the read succeeded or failed.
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
        Log.v("in ContactTransporter", "onPostExecute");
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // onPostExecute runs on the UI thread after doInBackground returns, so the listener is
        // called on that thread.
        listener.onTaskCompleted(result);
    }

    public OnTaskCompleted getListener() {
        return listener;
    }

    public void setListener(OnTaskCompleted listener) {
        this.listener = listener;
    }
}
