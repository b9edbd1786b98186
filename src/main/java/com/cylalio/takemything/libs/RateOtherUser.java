/*
 * Posts a rating of another user to the server's /oauth/rate_other_user endpoint on a background
 * thread and hands the raw response text to a listener. The caller builds the task, calls
 * setListener, then execute with one String array whose first four slots become the form fields. A
 * progress dialog is shown in onPreExecute and dismissed in onPostExecute before the listener
 * runs. Any network or I/O failure is only logged, and the listener then receives "", never null.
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

public class RateOtherUser extends AsyncTask<String[], Void, String>
{
    String[] receivedParams=null;
    Context context;
    private OnTaskCompleted listener;
    private ProgressDialog dialog;
    /**
     * Stays "" unless the whole response body is read, and that empty value is how failure reaches
     * the listener.
     */
    String jsonResult="";
    public RateOtherUser(Context context)
    {
        this.context=context;
        dialog = new ProgressDialog(context);
    }

    @Override
    protected void onPreExecute()
    {
        dialog.show();
        Log.v("in RateOtherUser","onPreExecute");
    }

    @Override
    public String doInBackground(String[]... params)
    {
        try
        {
            String web_service_address=context.getString(R.string.serverAddress);
            String urlText =web_service_address+ "/oauth/rate_other_user";
            // Only the first array is used, and it needs at least four entries: [0] access_token,
            // [1] transport_id, [2] user_id, [3] rating; with fewer, the index error is caught
            // below and the result stays "".
            receivedParams = params[0];
            URL url = new URL(urlText);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            List<NameValuePair> params2 = new ArrayList<>();

            Log.v("the object id is ", receivedParams[2]);
                params2.add(new BasicNameValuePair("access_token", receivedParams[0]));
                params2.add(new BasicNameValuePair("transport_id", receivedParams[1]));
                params2.add(new BasicNameValuePair("user_id", receivedParams[2]));
                params2.add(new BasicNameValuePair("rating", receivedParams[3]));

            try
            {
                // The form body built by PostQueryHanler.getQuery from the four pairs is written
                // as UTF-8 before any response is read.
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
                Log.v("before connection 2", "this point 2");
                // The connection is already open once getOutputStream has run, so connect() has no
                // further effect here.
                urlConnection.connect();
                Log.v("before connection 2", "this point 3");
                //download the JSON response from the server
                Log.v("response message ",urlConnection.getResponseMessage());
                // For an HTTP status of 400 or above getInputStream throws IOException, which the
                // catch below logs, leaving the result "".
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String inputLine;
                // readLine strips line ends and each line gets "\n" back, so a body "{}" becomes
                // "{}\n".
                while ((inputLine = reader.readLine()) != null)
                    buffer.append(inputLine + "\n");
                if (buffer.length() == 0) {
                    Log.v("insert failed 1",new Integer(0).toString());
                }
                jsonResult = buffer.toString();
                Log.v("JSON result is", jsonResult);
            }
            catch (Exception ex)
            {
                Log.v("Exception is ", ex.getMessage());
            }
            finally
            {
                // Runs on success and on failure, so the connection is released either way.
                urlConnection.disconnect();
            }
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return jsonResult; //returns the result
    }

    @Override
    protected void onPostExecute(String s)
    {
        Log.v("in RateOtherUser","onPostExecute");
        if (dialog.isShowing())
        {
            dialog.dismiss();
        }
        // Runs on the UI thread; setListener must have been called before execute, or this call
        // fails on a null listener.
        this.listener.onTaskCompleted(s);
    }

    public OnTaskCompleted getListener ()
    {
        return listener;
    }
    public void setListener(OnTaskCompleted  listener)
    {
        this.listener = listener;
    }
}
