/*
 * Looks up coordinates for two addresses through the server's /coordinates path, then opens the
 * ConfirmMap screen with them or shows a location-not-found alert. The caller passes one String
 * array of at least 19 entries. Entry 14 names the mode, which chooses the two address entries,
 * and entries 15 to 18 are filled in place from the JSON reply. The same array goes from
 * doInBackground to onPostExecute and, when all four coordinates are present, into the intent
 * extra params together with the two redirect flags the caller sets before execution.
 */
package com.cylalio.takemything.libs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.cyritor.cylalio.takemything.ConfirmMap;
import com.cyritor.sunshi.takemything.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoHandler extends AsyncTask<String[], Void, String[]> {
    /**
     * Parsed from the full reply body after the connection closes, separately from the fields
     * copied into the array.
     */
    JSONObject coordinateJSONResponse;
    Context context;
    private ProgressDialog dialog;
    /**
     * Compared with "true" in onPostExecute; only that exact string forwards "true" to ConfirmMap,
     * and any other non-null value forwards "false".
     */
    private String redirectToEditObject = "false";
    private String redirectToEditTransport = "false";

    public GeoHandler(Context context) {
        this.context = context;
        dialog = new ProgressDialog(context);
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
    }

    @Override
    public String[] doInBackground(String[]... params) {

        String[] recievedParams = params[0];
        Log.v("start doIn", "here");
        try {
            String url = context.getString(R.string.serverAddress) + "/coordinates/";
            Log.v("inside doIn ", "here 2");
            Log.v("reciecedParams ..", recievedParams.toString());
            Log.v("url is", url);
            String encodedQuery = "";

            // Mode "transport" takes addresses from entries 0 and 1, mode "insert" from entries 1
            // and 2; any other mode appends no path, so the request goes to /coordinates/ alone.
            if (recievedParams[14].equals("transport")) {
                Log.v("param 14", recievedParams[14].toString());
                // Encoding keeps spaces and slashes from breaking the path: "New York" and
                // "Boston" give /coordinates/New+York/Boston.
                String oLocation = URLEncoder.encode(recievedParams[0], "utf-8");
                String dLocation = URLEncoder.encode(recievedParams[1], "utf-8");
                encodedQuery += oLocation + "/" + dLocation;

            } else if (recievedParams[14].equals("insert")) {
                Log.v("param 14", recievedParams[14].toString());
                String oLocation = URLEncoder.encode(recievedParams[1], "utf-8");
                String dLocation = URLEncoder.encode(recievedParams[2], "utf-8");
                encodedQuery += oLocation + "/" + dLocation;
            } else {
                Log.v("param 14 ", recievedParams[14].toString());
            }

            url += encodedQuery;

            Log.v("url is ", url);

            URL urlObj = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            InputStream inputStream = null;
            String jsonResult = null;
            try {
                inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                // Returning null here, or on an empty body below, makes onPostExecute show the
                // not-found alert.
                if (inputStream == null) {
                    // Nothing to do.
                    return null;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                Log.v("this point ", "should");
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }
                Log.v("this point 2", "not ");
                if (buffer.length() == 0) {
                    return null;
                }
                jsonResult = buffer.toString();
                try {
                    // The reply must hold coordinates_1 and coordinates_2, each with lat and lon;
                    // if either is missing, the JSONException is logged and entries 15 to 18 keep
                    // whatever the caller put there.
                    JSONObject jsonConfirmCoordinate = new JSONObject(jsonResult);
                    JSONObject jsonObjCoordinate1 = jsonConfirmCoordinate.getJSONObject("coordinates_1");
                    JSONObject jsonObjCoordinate2 = jsonConfirmCoordinate.getJSONObject("coordinates_2");
                    Log.v("first coordiante ", jsonObjCoordinate1.toString());
                    String latToGo = jsonObjCoordinate2.getString("lat");
                    String longToGo = jsonObjCoordinate2.getString("lon");

                    // Entries 15 and 16 are filled from coordinates_1 only when both are null, so
                    // a starting point the caller supplied is kept. If just one is null, neither
                    // is filled, and onPostExecute reports the location as not found.
                    if (recievedParams[15] == null && recievedParams[16] == null) {
                        Log.v("they are null ", "");
                        String latFrom = jsonObjCoordinate1.getString("lat");
                        String longFrom = jsonObjCoordinate1.getString("lon");
                        recievedParams[15] = latFrom;
                        recievedParams[16] = longFrom;
                    }

                    // Entries 17 and 18 are taken from coordinates_2 whenever parsing gets this
                    // far, replacing any earlier values.
                    recievedParams[17] = latToGo;
                    recievedParams[18] = longToGo;

                    Log.v("String 15 ", recievedParams[15]);
                    Log.v("String 16 ", recievedParams[16]);
                    Log.v("String 17 ", recievedParams[17]);
                    Log.v("String 18 ", recievedParams[18]);
                    Log.v("Coordiante 1 ", jsonObjCoordinate1.toString());
                    Log.v("Coordinate 2 ", jsonObjCoordinate2.toString());
                } catch (JSONException e) {
                    Log.v("JSON exception is ", e.toString());
                }


                Log.v("Coordiante JSON ", jsonResult);

            } catch (Exception ex) {
                Log.v("Exception is ", ex.getMessage());
            } finally {
                urlConnection.disconnect();
            }

            try {
                // jsonResult is still null if reading failed, in which case this throws and the
                // failure is only logged.
                coordinateJSONResponse = new JSONObject(jsonResult);

            } catch (Exception ex) {
                Log.v("the jex is ,,, ", ex.getMessage());
            }

        } catch (Exception ex) {
            Log.v("exception", ex.getMessage());
            System.out.print(ex.getStackTrace());
        }
        // The array is returned even after most failures, so onPostExecute decides by checking
        // entries 15 to 18 rather than by catching an exception.
        return recievedParams;
    }

    @Override
    public void onPostExecute(String[] result) {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

        // Any null among the four coordinates, or a null array after an empty reply, shows an
        // alert whose OK button only closes it.
        if (result == null || result[15] == null || result[16] == null || result[17] == null || result[18] == null) {
            AlertDialog alertError;
            alertError = new AlertDialog.Builder(context, R.style.AlertDialogTheme).setTitle(context.getString(R.string.Location_not_found)).setMessage(context.getString(R.string.Please_try_again)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).setIcon(android.R.drawable.ic_dialog_alert).show();

        } else {
            Intent addObjectIntent = new Intent(context, ConfirmMap.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
            addObjectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // ConfirmMap receives the whole array, including the filled coordinates, under the key
            // params.
            addObjectIntent.putExtra("params", result);

            // Both flags travel as the strings "true" or "false", not as booleans.
            if (getRedirectToEditObject().equals("true")) {
                Log.v("GeoHandler now ", " ok");
                addObjectIntent.putExtra("redirectToEditObject", "true");
            } else {
                addObjectIntent.putExtra("redirectToEditObject", "false");
            }

            if (getRedirectToEditTransport().equals("true")) {
                addObjectIntent.putExtra("redirectToEditTransport", "true");
            } else {
                addObjectIntent.putExtra("redirectToEditTransport", "false");
            }

            context.startActivity(addObjectIntent);

        }

    }

    public String getRedirectToEditObject() {
        return redirectToEditObject;
    }

    public void setRedirectToEditObject(String redirectToEditObject) {
        this.redirectToEditObject = redirectToEditObject;
    }

    public String getRedirectToEditTransport() {
        return redirectToEditTransport;
    }

    public void setRedirectToEditTransport(String redirectToEditTransport) {
        this.redirectToEditTransport = redirectToEditTransport;
    }
}
