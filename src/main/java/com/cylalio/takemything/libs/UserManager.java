/*
 * Sends a user's profile to the server in the background as a form-encoded POST. It goes to the
 * registration endpoint, or, when redirectToEdit is "true", to the edit endpoint with the stored
 * access token. doInBackground maps a positional String array onto named pairs and returns the raw
 * response text, and onPostExecute parses it on the main thread. A successful registration saves
 * the returned token and opens InsertActivity or TransportActivity by the stored intention, while
 * edit results and failed registrations go to the listener. The context, listener and
 * redirectToEdit must be set before execute.
 */
package com.cylalio.takemything.libs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.cyritor.cylalio.takemything.InsertActivity;
import com.cyritor.cylalio.takemything.TransportActivity;
import com.cyritor.sunshi.takemything.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager extends AsyncTask<String[],Void,String[]> implements OnTaskCompleted{

    /**
     * Read from the background thread for resources and preferences, so it must be set before
     * execute.
     */
    Context context;
    PreferenceValues preferenceValues;
    public OnTaskCompleted listener;

    /**
     * Decided once in doInBackground and read again in onPostExecute to choose how the response is
     * parsed.
     */
    boolean redirectToEditBoolean = false;
    String []favoriteAddress;
    String[] favoriteAddress2;
    private String redirectToEdit;
    JSONObject registerJSONResponse;
    JSONObject updateJSONResponse;

    public Context getContext() {
        return context;
    }
    private LoginStatus loginStatus;

    /**
     * Logs context.toString() first, so a null context throws here.
     */
    public void setContext(Context context) {
        Log.v("Context is 11 ",context.toString());
        this.context = context;
    }


    /**
     * Returns {""} when any exception is caught or the body is empty. Otherwise it returns
     * {body}. Fields 0 to 11 and 19 to 21 are read, so the array needs at least 22 slots.
     * A shorter one ends the list-filling early, but the request is still sent with the pairs
     * added so far.
     */
    @Override
    protected String[] doInBackground(String[]...params) {

        loginStatus = new LoginStatus();
        preferenceValues = new PreferenceValues(getContext());

        favoriteAddress = JSONToLongLat.transformJSONToLongLat("favoriteAddress",getContext());
        favoriteAddress2 = JSONToLongLat.transformJSONToLongLat("favoriteAddress2",getContext());


        // Returned unchanged whenever a step fails, so onPostExecute then gets an empty string
        // instead of a response body.
        String []jsonResult = {""};
        try{



            // The endpoint paths are appended to this resource value: with value S, the request
            // goes to S/register or S/oauth/edit_user.
            String serverAddress = context.getString(R.string.serverAddress);

            //check whether the variable redirectToEditBoolean is true or not

            if (getRedirectToEdit()!=null&&getRedirectToEdit().equals("true")){

                // The match is exact and case-sensitive, so "True" or "yes" keeps registration
                // mode.
                redirectToEditBoolean = true;
            }


            URL url = null;

            if(redirectToEditBoolean){

                url = new URL(serverAddress+"/oauth/edit_user");
            }else{

                url = new URL(serverAddress+"/register");
            }

            // openConnection does not connect yet; the connection opens when getOutputStream is
            // first called.
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();


            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);


            // Only the first array passed to execute is read, and any further arrays are ignored.
            String[] arrayStringToSend = params[0];

            List<NameValuePair> params2 = new ArrayList<>();

            //a failure while filling the list is only logged, the request is still sent
            try {

            //Insert first and last name into the list
                params2.add(new BasicNameValuePair("name",arrayStringToSend[0]));
                // Slots 0 to 2 are added without a null check. A null value there makes getQuery
                // throw, so the body is never written and the task returns {""}.
                params2.add(new BasicNameValuePair("surname",arrayStringToSend[1]));

            //Insert the nickname
                params2.add(new BasicNameValuePair("nickname",arrayStringToSend[2]));

            // Insert the sex
                if (arrayStringToSend[3]!=null){
                    // A value equal to the localized male string sends 2, any other non-null value
                    // sends 1, and null sends no gender field.
                    if(arrayStringToSend[3].equals(getContext().getString(R.string.male)))
                        params2.add(new BasicNameValuePair("gender",new Integer(2).toString()));
                    else params2.add(new BasicNameValuePair("gender",new Integer(1).toString()));


                }

            //Insert the phone number
                if (arrayStringToSend[5]!=null)
                params2.add(new BasicNameValuePair("phone",arrayStringToSend[5]));

            //Insert the address
                if (arrayStringToSend[6]!=null)
                    params2.add(new BasicNameValuePair("address",arrayStringToSend[6]));

            //Insert the city
                if (arrayStringToSend[7]!=null)
                    params2.add(new BasicNameValuePair("city",arrayStringToSend[7]));

                // Like slots 5 to 7, each of slots 8 to 11 is optional: a null slot adds no pair,
                // so the server receives no such field.
                if (arrayStringToSend[8]!=null){
                    params2.add(new BasicNameValuePair("country_id",arrayStringToSend[8]));
                }

                if (arrayStringToSend[9]!=null){
                    params2.add(new BasicNameValuePair("favorite_address1", arrayStringToSend[9]));
                }

                if (arrayStringToSend[10]!=null){
                    params2.add(new BasicNameValuePair("favorite_address2",arrayStringToSend[10]));
                }

                if (arrayStringToSend[11]!=null){
                   params2.add(new BasicNameValuePair("password",arrayStringToSend[11]));
                }

            //Insert the transporter visibility
                if (arrayStringToSend[21]!=null){
                    // Unlike the fields below it, visibility is sent in both modes.
                    params2.add(new BasicNameValuePair("visible_as_transporter",arrayStringToSend[21]));
                }





            //check whether it is editing, all this parameters are optional when editing
            if (!redirectToEditBoolean) {

                //Latitude insertion
                if (arrayStringToSend[19]!=null){
                    // The coordinates from slots 19 and 20 are sent only when registering.
                    params2.add(new BasicNameValuePair("latitude",arrayStringToSend[19]));
                }


                //Longitude insertion
                if (arrayStringToSend[20]!=null){
                    params2.add(new BasicNameValuePair("longitude",arrayStringToSend[20]));
                }

                // Type of granting with login
                params2.add(new BasicNameValuePair("grant_type", "password"));

                //Insert the client id
                params2.add(new BasicNameValuePair("client_id","YOUR_CLIENT_ID"));

                //Insert the client secret
                params2.add(new BasicNameValuePair("client_secret","YOUR_CLIENT_SECRET"));

                //Insert the username

                if (arrayStringToSend[4]!=null){
                    // Slot 4 becomes the username only when registering, so an edit never sends
                    // it.
                    params2.add(new BasicNameValuePair("username",arrayStringToSend[4]));
                }
            } else{

                //pass the access token
                params2.add(new BasicNameValuePair("access_token",LoginStatus.getAccessToken()));
            }

                //trace the list, without the values, which may hold secrets
            for (int i = 0; i < params2.size(); i++) {
                Log.v("inside loop ", "name is " + params2.get(i).getName());
            }

            }catch (Exception e){

                // For example, a five-slot array adds name, surname, nickname and, if slot 3 is
                // set, gender, and then fails when reading slot 5. The request is still sent with
                // those pairs.
                Log.v("exception is ",e.getMessage());

            }

            try {

            // Getting the output stream opens the connection, so HttpURLConnection ignores the
            // later connect() call.
            OutputStream outputStream = httpURLConnection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));

            bufferedWriter.write(getQuery(params2));
            bufferedWriter.flush();
            bufferedWriter.close();
            outputStream.close();



            httpURLConnection.connect();

            // Reading the response message sends the request and reads the status line.
            Log.v("response message ",httpURLConnection.getResponseMessage());

            // For an HTTP error status, getInputStream throws, and the catch below turns that into
            // the {""} result.
            InputStream inputStream = httpURLConnection.getInputStream();

            StringBuffer stringBuffer = new StringBuffer();

            // No charset is given, so the platform default, which is UTF-8 on Android, decodes the
            // body.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));


            String line = "";
            while((line= bufferedReader.readLine())!=null){

                stringBuffer.append(line+"\n");

            }

            // An empty body yields the failure result {""}.
            if(stringBuffer.length()==0){
                return jsonResult;
            }


                jsonResult[0] = stringBuffer.toString();




            }catch (Exception e){

                Log.v("Exception is ",e.getMessage());

            }finally {
                httpURLConnection.disconnect();
            }

        }catch (Exception e){

            // Catches failures outside the inner blocks, such as a malformed server address, and
            // the result stays {""}.
            e.printStackTrace();
            System.out.print("Exception here " + e.getMessage());

        }


        return jsonResult;
    }

    /**
     * Runs on the main thread. Any failure to parse the result is swallowed by the outer catch, so
     * neither the listener nor an activity is reached.
     */
    @Override
    public void onPostExecute(String jsonResult[]){

        String result = jsonResult[0];


        try {
            JSONObject jsonObject = new JSONObject(result);

            if (redirectToEditBoolean){

                try {

                    // A missing success key throws into the inner catch, so the listener is not
                    // called.
                    String success = jsonObject.getString("success");




                    if (success.equals("true")){

                                Log.v("update was ","successful");
                    }

                    Log.v("code inside ", " loginTask");
                    // The listener is called whenever the key exists, whatever its value, which
                    // only decides the log line; the listener must be set.
                    listener.onTaskCompleted();


                }catch (JSONException jex1){


                    Log.v("jex is ",jex1.getMessage());

                }

            }else{


                try {

                    // getString also returns "true" for a JSON boolean true, so both forms pass
                    // the check below.
                    String registered = jsonObject.getString("registered");


                    if (registered.equals("true")) {

                        JSONObject token = jsonObject.getJSONObject("token");


                            String accessToken = token.getString("access_token");
                        //save the token in the SharedPreferences

                            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_prefrences),Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // The token is stored in the named private preferences file, not in
                            // the default preferences that LastAction uses.
                            editor.putString(context.getString(R.string.pref_ouath_key), accessToken);
                            // apply writes to disk asynchronously, but reads through the same
                            // SharedPreferences already see the token.
                            editor.apply();

                            Intent intent;

                        String intention = preferenceValues.getIntention();

                        // An intention other than "insert" or "transport" saves the token but
                        // opens no activity.
                        if (intention.equals("insert")){

                            //means you are trying to get back to insert activity
                            intent = new Intent(context,InsertActivity.class);
                            // NEW_TASK lets startActivity work when the context is not an
                            // Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The flag is passed as the string "false", not as a boolean.
                            intent.putExtra(getContext().getString(R.string.editObject),"false");
                            context.startActivity(intent);


                        }else if (intention.equals("transport")){

                            intent = new Intent(context,TransportActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(getContext().getString(R.string.editTransport),"false");
                            context.startActivity(intent);
                        }


                    } else {


                        // Only the first message reaches the listener. An empty or missing array
                        // throws into the catch, so the listener hears nothing.
                        JSONArray jsonArray = jsonObject.getJSONArray("messages");

                        Log.v("the 0 index is ", jsonArray.get(0).toString());

                        //tell the listener that the registration failed

                        getListener().onTaskCompleted("unsuccessRegister:"+jsonArray.get(0));


                    }

                    Log.v("registered status is ", registered);


                } catch (Exception jex) {
                    Log.v("jex is ", jex.getMessage());
                }


            }

        }catch (Exception e){

        }



    }

    /**
     * Joins the pairs in list order with & between them and URL-encodes each name and value as
     * UTF-8. The pairs (name, "a b") and (city, "x&y") give name=a+b&city=x%26y, and a null value
     * throws.
     */
    private String getQuery(List<NameValuePair> params)throws Exception{

        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;

        for(NameValuePair pair:params){

            if (first){

                first = false;

            }else{

                stringBuilder.append("&");
            }

            stringBuilder.append(URLEncoder.encode(pair.getName(),"UTF-8"));
            stringBuilder.append("=");
            stringBuilder.append(URLEncoder.encode(pair.getValue(),"UTF-8"));

        }


        return stringBuilder.toString();

    }

    public String getRedirectToEdit() {
        return redirectToEdit;
    }

    /**
     * Only the exact string "true" selects the edit endpoint, and it must be set before execute.
     */
    public void setRedirectToEdit(String redirectToEdit) {
        this.redirectToEdit = redirectToEdit;
    }

    public OnTaskCompleted getListener() {
        return listener;
    }

    /**
     * Receives edit results and registration failures, so it must be set before execute for those
     * paths.
     */
    public void setListener(OnTaskCompleted listener) {
        this.listener = listener;
    }

    /**
     * Empty, because results go to the separate listener, not to this object.
     */
    @Override
    public void onTaskCompleted() {

    }

    @Override
    public void onTaskCompleted(String StartCompare) {

    }
}
