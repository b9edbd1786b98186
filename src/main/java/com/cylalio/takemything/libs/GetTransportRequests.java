package com.cylalio.takemything.libs;

import android.os.AsyncTask;
import android.util.Log;

import com.cyritor.sunshi.takemything.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetTransportRequests extends AsyncTask<Void, Void, String> {

    LoginStatus loginStatus;
    String[] receivedParams;

    public GetTransportRequests(LoginStatus loginStatus) {
        this.loginStatus = loginStatus;
    }

    @Override
    public String doInBackground(Void... params) {
        String accessToken = loginStatus.getAccessToken();

        String jsonResult = "";
        try {
            String pathToOurFile = LoginStatus.getAppContext().getString(R.string.serverAddress) + "/oauth/get_confirmed_transports";
            String urlToRequest = pathToOurFile + "?access_token=" + accessToken;
            URL url = new URL(urlToRequest);


            // Create the request and open the connection
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");

            // Read the input stream into a String
            try {
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    // Nothing to do.
                    return null;
                }

                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    // Since it's JSON, adding a newline isn't necessary (it won't affect parsing)
                    // But it does make debugging a *lot* easier if you print out the completed
                    // buffer for debugging.
                    buffer.append(line + "\n");
                }
                if (buffer.length() == 0) {
                    // Stream was empty.  No point in parsing.
                    return null;
                }
                jsonResult = buffer.toString();
                Log.v("json result ", jsonResult);
            } catch (Exception e) {
                Log.v("Exception ", e.getMessage());
            } finally {
                urlConnection.disconnect();
            }

        } catch (Exception ex) {

        }
        return jsonResult;
    }
}
