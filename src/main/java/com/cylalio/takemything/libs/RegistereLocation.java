/*
 * Sends one address to the server's /coordinate endpoint in the background, stores the reply text
 * under the preference of the slot named in params[0][12], and, once three slots are stored,
 * checks the main address's coordinates. It then either warns the user or opens ConfirmMap with
 * the argument array. The static runCounter is shared by every instance: each doInBackground that
 * matches a slot adds one, and only an onPostExecute that finds it at exactly 3 acts and resets it
 * to 0. Callers must call setRedirectToEdit with a non-null value before execute.
 */
package com.cylalio.takemything.libs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.cyritor.cylalio.takemything.ConfirmMap;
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

public class RegistereLocation extends AsyncTask<String[], Void, String[]>
{
    Context context;
    /**
     * Static, so it counts across all instances in the process; three tasks for the three slots
     * take it from 0 to 3, and whichever onPostExecute then reads 3 does the final step.
     */
    public static int runCounter=0;
    /**
     * Only the exact text "true" adds the redirectToEdit extra for ConfirmMap.
     */
    private String redirectToEdit;
    private ProgressDialog dialog;
    PreferenceValues preferenceValues;
    public RegistereLocation(Context context)
    {
        this.context=context;
        this.preferenceValues=new PreferenceValues(context);
        dialog = new ProgressDialog(this.context);
    }

    @Override
    protected void onPreExecute()
    {
        dialog.show();
    }

    @Override
    public String[] doInBackground(String[]... params)
    {
        String jsonResult= "";
        String[] receivedParams=null;
        Log.v("inside the RegistereLocation the redirect is ",getRedirectToEdit());

        try {
            String web_service_address=context.getString(R.string.serverAddress);
            String urlText =web_service_address+ "/coordinate";

                    // Indices used: [6] main address, [7] text appended to each address, [9] and
                    // [10] favorite addresses, [12] slot name, and [14], which onPostExecute
                    // overwrites, so the success path needs at least 15 entries.
                    receivedParams = params[0];
                    Log.v("access_token is first ", receivedParams[6]);

                    Log.v("the url is ", urlText);
                    URL url = new URL(urlText);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    List<NameValuePair> params2 = new ArrayList<>();
                    // This first address field is always index 6 alone; for a known slot a second
                    // field with the same name follows, so the body carries two address values.
                    params2.add(new BasicNameValuePair("address", receivedParams[6]));
                    // The slot chooses index 6, 9 or 10 and joins it with index 7 using ", ". For
                    // example, "A St" and "X" give "A St, X".
                    if(receivedParams[12].equals("mainAddress")) {
                        params2.add(new BasicNameValuePair("address", receivedParams[6] + ", " + receivedParams[7]));
                    }
                    else if(receivedParams[12].equals("favoriteAddress"))
                    {
                        params2.add(new BasicNameValuePair("address", receivedParams[9] + ", " + receivedParams[7]));
                    }
                    else if(receivedParams[12].equals("favoriteAddress2"))
                    {
                        params2.add(new BasicNameValuePair("address", receivedParams[10] + ", " + receivedParams[7]));
                    }

            try {

                Log.v("the code gets to this point ","1");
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
                //download the JSON response from the server
                Log.v("response message ",urlConnection.getResponseMessage());
                // An HTTP status of 400 or above makes getInputStream throw, and jsonResult stays
                // "".
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String inputLine;
                while ((inputLine = reader.readLine()) != null)
                    buffer.append(inputLine + "\n");
                if (buffer.length() == 0) {
                    Log.v("get coordinates failed ",new Integer(0).toString());
                }
                jsonResult = buffer.toString();
                Log.v("JSON result is ", jsonResult);
            }
            catch (Exception ex)
            {
                        Log.v("Exception is ",ex.getMessage());
            }
            finally
            {
                urlConnection.disconnect();
            }
        }
        catch (Exception ex)
        {
            // Also reached when the array is too short for index 6 or 12, before any request is
            // sent.
            Log.v("Exception is ",ex.getMessage());
        }
        // Runs even after a failed request, so the slot's preference is overwritten with "" and
        // the counter still advances; an unknown slot name stores nothing and leaves the counter
        // unchanged.
        try
        {
            Log.v("before in the postExecute param 12 is ",receivedParams[12]);
            if (receivedParams[12].equals("mainAddress"))
            {
                Log.v("inside ", " main");
                // The raw reply text is stored, and JSONToLongLat later reads it back by slot
                // name.
                preferenceValues.setRegisterAddress(jsonResult);
                runCounter++;
            }
            else if (receivedParams[12].equals("favoriteAddress"))
            {
                Log.v("the favorite address is ", jsonResult);
                preferenceValues.setFavoriteAddress(jsonResult);

                runCounter++;
                Log.v("inside ", "favorite");
            }
            else if (receivedParams[12].equals("favoriteAddress2"))
            {
                Log.v("the favorite address 2 is ", jsonResult);
                preferenceValues.setFavoriteAddress2(jsonResult);

                runCounter++;
                Log.v("inside ", "favorite 2");
            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            Log.v("the erroer is params not working "," counter 12");
        }
        // The same array is passed on to onPostExecute and, on success, to ConfirmMap.
        return receivedParams;
    }

    @Override
    public void onPostExecute(String[] parameters)
    {
        Log.v("the runCounter is ", runCounter+"");
        if(this.dialog.isShowing())
        {this.dialog.dismiss();}

        // all three addresses have been looked up
        if(runCounter==3)
        {
            String[] value;
            // Only the main address slot is checked; index 0 is read as longitude and index 1 as
            // latitude.
            value=JSONToLongLat.transformJSONToLongLat("mainAddress", context);

            String longitude = value[0];
            String latitude = value[1];
            // A null coordinate counts as not found. So does the exact text pair latitude "44.42"
            // and longitude "8.826". This is a string comparison, so a differently formatted
            // number does not match.
            final boolean unRegisteredLocation = (latitude == null || longitude == null) || (value[1].equals("44.42") && value[0].equals("8.826"));
            if(unRegisteredLocation)
            {
                new AlertDialog.Builder(this.context,R.style.AlertDialogTheme)
                        .setTitle(context.getString(R.string.Location_not_found))
                        .setMessage(context.getString(R.string.Please_try_again))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
                try
                {
                    // Hides the overlay so the screen can be used again; if the context is not an
                    // Activity the cast throws and the exception is ignored.
                    View progressOverlay = ((Activity) context).findViewById(R.id.progress_overlay);
                    if(progressOverlay!=null)
                    {
                        progressOverlay.setVisibility(View.GONE);
                    }
                }
                catch (Exception e)
                {
                    //ignored
                }
            }
            else
            {
                // Index 14 is overwritten with "register" before the whole array goes to
                // ConfirmMap.
                parameters[14]="register";

                Intent intent=new Intent(context,ConfirmMap.class);
                if(redirectToEdit.equals("true"))
                {
                    intent.putExtra("redirectToEdit", "true");
                }
                // Starting an activity from a Context that is not an Activity requires this flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Repeats the check to log which branch ran; putting the same extra again with the
                // same key and value leaves the intent unchanged.
                if(this.getRedirectToEdit().equals("true"))
                {
                    Log.v("on Post inside registere Location it is "," true");
                    intent.putExtra("redirectToEdit", "true");

                }
                else
                {
                    Log.v("on Post inside registere Location it is ", this.getRedirectToEdit());
                }
                intent.putExtra("params", parameters);
                context.startActivity(intent);
            }
            // The reset happens after either outcome, so the next round of three lookups starts
            // from 0.
            runCounter=0;
        }
    }
    public String getRedirectToEdit()
    {
        return redirectToEdit;
    }

    public void setRedirectToEdit(String redirectToEdit)
    {
        this.redirectToEdit = redirectToEdit;
    }
}
