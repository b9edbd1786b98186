/*
 * Asks the server at /oauth/reject_transport, in the background, to reject a transport for one
 * object, then parses the reply into a JSONObject kept on the task. execute takes the transport id
 * and then the object id, and the access token comes from LoginStatus rather than the arguments.
 * Failures at every stage are logged, not thrown: an unreachable server or an error status gives
 * an empty body, which then fails JSON parsing and leaves rejectedResponseJSONObject null.
 * onPostExecute passes nothing on, so the parsed reply is kept only in that field.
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
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RejectObjectTransport extends AsyncTask<String,Void,String>
{
    Context context;
    JSONObject rejectedResponseJSONObject;
    PreferenceValues preferenceValues;
    /**
     * getClass().getName() gives the full runtime class name, so a subclass logs under its own
     * name.
     */
    private final String TAG=getClass().getName();

    public RejectObjectTransport(Context context)
    {
        this.context=context;
    }

    @Override
    protected String doInBackground(String... params)
    {
        String jsonResult="";

        // Read on the background thread before the request is built; this is LoginStatus's token,
        // not the one PreferenceValues stores.
        String access_token = LoginStatus.getAccessToken();

        Log.v(this.TAG + " Beginnig", "  Beginnig");
        try
        {
            String web_service_address=context.getString(R.string.serverAddress);
            String urlText =web_service_address+ "/oauth/reject_transport";
            URL url = new URL(urlText);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            List<NameValuePair> params2 = new ArrayList<>();

            params2.add(new BasicNameValuePair("access_token", access_token));
            // Needs at least two arguments: [0] transport id, [1] object id; with fewer, the index
            // error goes to the outer catch and the result stays "".
            params2.add(new BasicNameValuePair("transport_id", params[0]));
            params2.add(new BasicNameValuePair("object_id", params[1]));

            Log.v(this.TAG, "  before try");
            try
            {
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(PostQueryHanler.getQuery(params2));
                writer.flush();
                writer.close();
                os.close();
         /*
          * Receive JSON
          */
                urlConnection.connect();
                Log.v(TAG, " after url connect");
                //download the JSON response from the server
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String inputLine;
                while ((inputLine = reader.readLine()) != null)
                    buffer.append(inputLine + "\n");
                if (buffer.length() == 0) {
                    Log.v(TAG + " insertion failed ",new Integer(0).toString());
                }
                jsonResult = buffer.toString();
                Log.v(TAG + " JSON result", jsonResult);
            }
            catch (Exception ex)
            {
                Log.v(TAG + " Calling api ERROR", ex.getMessage());
            }
            finally
            {
                // Runs on success and failure alike, so the connection is always released.
                urlConnection.disconnect();
            }

        }
        catch (Exception e)
        {
            Log.v(TAG + " ERROR", e.getMessage());
        }
        return jsonResult; //returns the result
    }

    @Override
    public void onPostExecute(String result)
    {
        try
        {
            // An empty result or any text that is not a JSON object throws JSONException, which is
            // logged, and the field keeps its previous value, null unless set before.
            rejectedResponseJSONObject=new JSONObject(result);
            Log.v(this.TAG + " JSON JSON response OK ", rejectedResponseJSONObject.toString());
        }
        catch (Exception e)
        {
            Log.v(this.TAG+" JSON response KO", e.getMessage());

        }
    }
}
