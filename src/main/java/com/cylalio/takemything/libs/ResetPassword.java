/*
 * Sends a password-reset request to the server as a background task and hands the raw response
 * text to a callback. The constructor creates a progress dialog. onPreExecute shows it and
 * onPostExecute dismisses it. In between, doInBackground POSTs a form to serverAddress plus
 * /resetPassword, reads the whole body and returns it. The returned string goes to the listener
 * given to setListener, which must be set before the task finishes. Failures are only logged and
 * yield an empty string rather than an exception.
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ResetPassword extends AsyncTask<String[],Void,String>{


    /**
     * Holds the parameter array of the current run: index 0 is the email address and index 1 the
     * language code.
     */
    String[] receivedParams = null;
    /**
     * Starts empty and is only replaced after a body has been read, so any failure before that
     * returns the empty string.
     */
    String jsonResult = "";
    Context context;
    private ProgressDialog dialog;
    private OnTaskCompleted listener;


    /**
     * The dialog is built here from the given context and reused by both UI-thread callbacks.
     */
    public ResetPassword(Context context){
        this.context = context;
        dialog = new ProgressDialog(context);
    }

    public Context getContext(){
        return this.context;
    }


    protected void onPreExecute(){
        dialog.show();

    }

    /**
     * Only the string lookup in doInBackground reads the new context; the dialog keeps the context
     * given to the constructor.
     */
    public void setContext(Context context){
        Log.v("Context is 11 ", context.toString());
        this.context = context;
    }

    @Override
    public String doInBackground(String[]... params) {
        try {
            String serverAddress = context.getString(R.string.serverAddress);
            String urlString = serverAddress + "/resetPassword";
            receivedParams = params[0];

            java.net.URL url = new URL(urlString);
            // POST with output enabled makes the form fields travel in the request body.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // Fields are sent in this order, as a body built by PostQueryHanler.getQuery from this
            // list.
            List<NameValuePair> posts = new ArrayList<NameValuePair>();


            Log.v("the email address is ",receivedParams[0]);
            posts.add(new BasicNameValuePair("email",receivedParams[0]));
            posts.add(new BasicNameValuePair("lang",receivedParams[1]));
            posts.add(new BasicNameValuePair("client_id","YOUR_CLIENT_ID"));
            posts.add(new BasicNameValuePair("client_secret","YOUR_CLIENT_SECRET"));


            try{
                // The body is written and its streams closed before the response is requested, so
                // the full form reaches the server first.
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter
                        (os, "UTF-8"));
                String query = PostQueryHanler.getQuery(posts);
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                Log.v("before connection 2","this point 2");


                connection.connect();
                Log.v("before connection 2","this point 3");
                Log.v("response message ", connection.getResponseMessage());
                // For an error HTTP status getInputStream throws; the inner catch logs it and
                // jsonResult stays empty.
                InputStream is = connection.getInputStream();

                StringBuffer buffer = new StringBuffer();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line = null;
                // readLine strips line endings and each line gets a newline back, so a one-line
                // body x comes back as x followed by one newline.
                while ((line = br.readLine()) != null) {
                    buffer.append(line + "\n");

                }
                // An empty body is only logged; jsonResult is then set to that empty string as
                // well.
                if(buffer.length() == 0){
                    Integer zero = new Integer(0);
                    Log.v("insert failed 1",zero.toString());
                }
                jsonResult = buffer.toString();
                Log.v("JSON result is",jsonResult);
            }
            catch(Exception e){
                Log.v("Exception is ",e.getMessage());
            }
            finally{
                // Runs on both success and failure once the connection has been opened.
                connection.disconnect();
            }
        } catch (MalformedURLException e ) {
            e.printStackTrace();
        } catch (Exception e ) {
            e.printStackTrace();
        }

        return jsonResult;
    }


    /**
     * Back on the UI thread this dismisses the dialog, then passes the body, possibly empty, to
     * the listener unparsed.
     */
    public void onPostExecute(String result) {
        Log.v("in ResetPassword","onPostExecute");

        if (dialog.isShowing()){
            dialog.dismiss();
        }



        listener.onTaskCompleted(result);
    }

    public OnTaskCompleted getListener() {
        return listener;
    }

    public void setListener(OnTaskCompleted listener) {
        this.listener = listener;
    }


    private String getQuery(List<NameValuePair> params) throws Exception
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params)
        {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }

}
