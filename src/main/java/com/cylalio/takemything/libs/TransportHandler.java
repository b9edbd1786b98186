/*
 * Adds or edits a transporter entry on the server in the background and records the outcome
 * locally. setRedirectToEdit picks the endpoint: false posts to /oauth/add_transporter with
 * coordinates, and true posts to /oauth/edit_transporter with the stored transport id.
 * doInBackground builds the form from a positional string array, sends it, and reduces the JSON
 * reply to a two-element array holding the success flag and the transport id. onPostExecute then
 * either saves the transporter through UserAction and notifies the listener, or opens the
 * FailTransport screen. In both cases it ends by calling PreferenceValues.setTransporter.
 */
package com.cylalio.takemything.libs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.cyritor.cylalio.takemything.FailTransport;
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

public class TransportHandler extends AsyncTask<String[], Void, String[]> {

    /**
     * Kept as a field because onPostExecute reads index 10, the recurring flag, after
     * doInBackground has stored the array here.
     */
    String[] receivedParams = null;

    Context context;
    /**
     * Read by doInBackground, so it must be set before execute to take effect.
     */
    private boolean redirectToEdit = false;
    private ProgressDialog dialog;
    JSONObject addObjectJSONResponse;
    PreferenceValues preferenceValues;
    /**
     * Must be set before a successful run finishes, since onPostExecute calls it on success.
     */
    OnTaskCompleted listener;

    public TransportHandler(Context context) {

        this.context = context;
        preferenceValues = new PreferenceValues(context);

        this.dialog = new ProgressDialog(this.context);
    }

    public void setListener(OnTaskCompleted listener){
        this.listener = listener;
    }

    protected void onPreExecute() {
        dialog.show();
    }

    @Override
    public String[] doInBackground(String[]... params) {
        // Defaults returned when anything fails before a usable reply is read: status "false" and
        // id "0".
        String status = "false";
        String[] idAndStatus = new String[2];

        String transport_id="0";
        String urlString, jsonResult = null;

        Log.v("Code gets to this point "," inside TransportHandler 1");


        try {
            String serverAddress = context.getString(R.string.serverAddress);
            java.net.URL url;
            HttpURLConnection connection;
            if (getRedirectToEdit()) {
                Log.v("the get redirect to edit is not not "," not");
                urlString = serverAddress + "/oauth/edit_transporter";
                url = new URL(urlString);

            } else {
                Log.v("the get redirect to edit is ", " null");
                urlString = serverAddress + "/oauth/add_transporter";
                url = new URL(urlString);

            }
            receivedParams = params[0];

            Log.v("reciecedParams ... ", receivedParams.toString());
            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            String recurring = "";

            List<NameValuePair> posts = new ArrayList<NameValuePair>();
            posts.add(new BasicNameValuePair("start_address", receivedParams[0]));
            Log.v("the start address is ", receivedParams[0]);
            posts.add(new BasicNameValuePair("destination_address", receivedParams[1]));
            Log.v("the destination address is ", receivedParams[1]);
            posts.add(new BasicNameValuePair("start_range", receivedParams[2]));
            Log.v("the start range is ", receivedParams[2]);
            // the range can be null
            if (receivedParams[3] != null)
                posts.add(new BasicNameValuePair("destination_range", receivedParams[3]));
            Log.v("the destination range is ", "" + receivedParams[3]);

            // Each optional entry that is null is left out of the form entirely rather than sent
            // empty.
            if (receivedParams[4] != null)
                posts.add(new BasicNameValuePair("departure_minute", receivedParams[4]));
            Log.v("the departure_minute is ", "" + receivedParams[4]);
            if (receivedParams[5] != null)
                posts.add(new BasicNameValuePair("departure_hour", receivedParams[5]));
            Log.v("the departure_hour is ", "" + receivedParams[5]);
            if (receivedParams[6] != null)
                posts.add(new BasicNameValuePair("departure_day", receivedParams[6]));
            Log.v("the departure_day is ", "" + receivedParams[6]);
            if (receivedParams[7] != null)
                posts.add(new BasicNameValuePair("departure_month", receivedParams[7]));
            Log.v("the departure_month is ","" + receivedParams[7]);
            if (receivedParams[8] != null)
                posts.add(new BasicNameValuePair("departure_year", receivedParams[8]));
            Log.v("the departure_year is ","" + receivedParams[8]);
            if (receivedParams[9] != null)
                posts.add(new BasicNameValuePair("access_token", receivedParams[9]));
            // Only the exact string "true" maps to "1". "True", "yes" or any other text sends "0",
            // and null sends no recurring field at all.
            if (receivedParams[10] != null) {
                if (receivedParams[10].equals("true")) {
                    recurring = "1";
                } else {
                    recurring = "0";
                }
                posts.add(new BasicNameValuePair("recurring", recurring));
            }
            Log.v("the recurring is ", "" + receivedParams[10]);

            // Coordinates are sent only when adding. An edit identifies the record by the id saved
            // in PreferenceValues, which also becomes the transport id returned unless the reply
            // replaces it.
            if (!getRedirectToEdit()) {
                if (receivedParams[15] != null)
                    posts.add(new BasicNameValuePair("start_latitude", receivedParams[15]));
                Log.v("the start_latitude is ", "" + receivedParams[15]);

                if (receivedParams[16] != null)
                    posts.add(new BasicNameValuePair("start_longitude", receivedParams[16]));
                Log.v("the start_longitude is ", "" + receivedParams[16]);
                if (receivedParams[17] != null)
                    posts.add(new BasicNameValuePair("destination_latitude", receivedParams[17]));
                Log.v("the destination_latitude is ", "" + receivedParams[17]);
                if (receivedParams[18] != null)
                    posts.add(new BasicNameValuePair("destination_longitude", receivedParams[18]));
            }else{
                PreferenceValues p = new PreferenceValues(context);
                posts.add(new BasicNameValuePair("id", p.getTransportId()));
                transport_id = p.getTransportId();
            }
            Log.v("the destination_longitude is ", "" + receivedParams[18]);

            try{
                // The body is written and closed first, and only then is the response read in
                // full.
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter
                        (os, "UTF-8"));
                String query = PostQueryHanler.getQuery(posts);
                writer.write(query);
                Log.v("so far "," strange 2");
                writer.flush();
                writer.close();
                os.close();
                Log.v("before connection 2","this point 2");


                connection.connect();
                Log.v("before connection 2","this point 3");
                String responseMessage = connection.getResponseMessage();
                Log.v("response message ",responseMessage);
                // An error HTTP status makes getInputStream throw. jsonResult then stays null, the
                // JSON parse below fails, and status stays "false".
                InputStream is = connection.getInputStream();

                StringBuffer buffer = new StringBuffer();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = br.readLine()) != null) {
                    buffer.append(line + "\n");

                }
                if(buffer.length() == 0){
                    Integer zero = new Integer(0);
                    Log.v("the insertion failed 1",zero.toString());
                }
                jsonResult = buffer.toString();
                Log.v("JSON result is ",jsonResult);

            }
            catch(Exception e){
                Log.v("Exception is ",e.getMessage());
            }
            finally {
                connection.disconnect();
            }
            // The reply must carry a string field "success", and only the value "true" takes the
            // id from the reply's "id" field. Any other value is returned as the status unchanged.
            // Example: {"success":"true","id":"42"} gives ["true","42"], while {"success":"no"}
            // gives ["no", and the current transport_id].
            try {
                addObjectJSONResponse = new JSONObject(jsonResult);
                status = addObjectJSONResponse.getString("success");
                Log.v("add object status is ", status);
                if(status.equals("true")){
                    transport_id = addObjectJSONResponse.getString("id");
                    Log.v("the object id is ", addObjectJSONResponse.getString("id"));
                }else{

                    Integer zero = new Integer(0);
                    Log.v("the insertion failed 2",zero.toString());
                }
            }catch(Exception e){
                Log.v("the jex is ,,, ",e.getMessage());
                Integer zero = new Integer(0);
                Log.v("the insertion failed 3",zero.toString());

            }
        } catch (Exception e ) {
            System.out.print(e.getStackTrace());
            Log.v("the insertion failed 4",e.getMessage());
        }
        // Element 0 is the success flag and element 1 the transport id; onPostExecute reads both.
        idAndStatus[0] = status;
        idAndStatus[1] = transport_id;

        return idAndStatus;

    }


    /**
     * Runs on the UI thread after doInBackground, and only an exact "true" status counts as
     * success.
     */
    public void onPostExecute(String[] status) {
        if (dialog.isShowing()){
            dialog.dismiss();
        }

        // This branch reads receivedParams[10], which was set whenever status is "true". If an
        // exception came before the array was stored, status stays "false" and this branch is
        // skipped.
        if(status[0].equals("true")){

           UserAction u = new UserAction(context);
           u.setTransporter(status[1],receivedParams[10]);


            listener.onTaskCompleted();
        }else{

            // Any other status, including "false" from a failed request, opens the failure screen
            // with that status as the "status" extra.
            Intent reshcedule = new Intent(context, FailTransport.class);


            // This flag lets the activity start even when the context given to the constructor is
            // not an Activity.
            reshcedule.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            reshcedule.putExtra("status", status[0]);
            context.startActivity(reshcedule);
        }

        // Runs after either branch, so it is called whether the request succeeded or not.
        preferenceValues.setTransporter();

    }



    public boolean getRedirectToEdit() {
        return redirectToEdit;
    }

    public void setRedirectToEdit(boolean redirect) {
        this.redirectToEdit = redirect;
    }

}
