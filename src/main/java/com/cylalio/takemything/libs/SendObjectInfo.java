/*
 * Posts a transport id and an object id, together with the stored access token, to the server's
 * /oauth/send_object_info endpoint in the background, then parses the reply as JSON. onPreExecute
 * shows the progress dialog built in the constructor. doInBackground performs the request and
 * returns the body text. onPostExecute dismisses the dialog and stores the parsed object in a
 * field. Nothing is handed back to the caller, and network or parse failures are only logged.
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

public class SendObjectInfo extends AsyncTask<String, Void, String> {

    /**
     * Set by onPostExecute to the parsed reply; stays null while no reply has been parsed.
     */
    JSONObject confirmedTransportesIdsJSONObject;

    LoginStatus loginStatus;
    PreferenceValues preferenceValues;
    Context context;
    JSONObject confirmedTransporterJSONObject;
    private ProgressDialog dialog;
    String[] nearestParams;


    public SendObjectInfo(Context context) {

        this.context = context;
        dialog = new ProgressDialog(context);
    }

    protected void onPreExecute() {
        dialog.show();
    }

    @Override
    public String doInBackground(String... inStringParams) {
        String urlString, jsonResult = "";
        // The access token is read from LoginStatus once per run, before the request is built.
        String accessToken = LoginStatus.getAccessToken();
        Log.v("inside sendObjectInfo "," before 1st try");

        try {

            String serverAddress = context.getString(R.string.serverAddress);

            urlString = serverAddress + "/oauth/send_object_info";
            java.net.URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            List<NameValuePair> posts = new ArrayList<NameValuePair>();

            posts.add(new BasicNameValuePair("access_token", accessToken));
            posts.add(new BasicNameValuePair("transport_id", inStringParams[0]));
            posts.add(new BasicNameValuePair("object_id", inStringParams[1]));

            Log.v("inside sendObjectInfo "," before try");

            try{
                // The body is written and closed before the response is requested.
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter
                        (os, "UTF-8"));
                String query = PostQueryHanler.getQuery(posts);
                writer.write(query);

                writer.flush();
                writer.close();
                os.close();


                connection.connect();
                Log.v("inside sendObjectInfo "," after url connect");


                String responseMessage = connection.getResponseMessage();

                // An error HTTP status makes getInputStream throw. The inner catch logs it and
                // jsonResult stays empty.
                InputStream is = connection.getInputStream();

                StringBuffer buffer = new StringBuffer();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line = null;
                // Lines are rejoined with a newline after each; to the JSON parser these are only
                // whitespace.
                while ((line = br.readLine()) != null) {
                    buffer.append(line + "\n");

                }
                if(buffer.length() == 0){
                    Integer zero = new Integer(0);
                    Log.v("insertion failed ",zero.toString());
                }
                jsonResult = buffer.toString();
                Log.v("JSON result",jsonResult);
            }
            catch(Exception e){
                Log.v("Exception is ",e.getMessage());
            }
            finally{
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.v("Exception inside sendObjectInfo ",e.getMessage());
        }
        return jsonResult;

    }

    /**
     * Runs on the UI thread. An empty or non-JSON body makes the JSONObject constructor throw;
     * that is logged and the field keeps its earlier value.
     */
    public void onPostExecute(String result) {

        if (dialog.isShowing()){
            dialog.dismiss();
        }
        try {


            confirmedTransportesIdsJSONObject = new JSONObject(result);
            Log.v("JSON object sendObjectInfo ", confirmedTransportesIdsJSONObject.toString());

        } catch (Exception e) {
            Log.v("Exception is ", e.getMessage());
        }

    }
}
