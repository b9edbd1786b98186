/*
 * Keeps the application context in a static field, set when this Application is created, and
 * offers static helpers that read the OAuth access token from the app's private shared
 * preferences. Every helper goes through getAppContext, so all of them work only after onCreate or
 * setContext has stored a context.
 */
package com.cylalio.takemything.libs;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.cyritor.sunshi.takemything.R;

public class LoginStatus extends Application {

    /**
     * Shared by the static helpers and by every instance, including instances created with new.
     */
    public static Context context;


    @Override
    public void onCreate() {
        super.onCreate();
        LoginStatus.context = getApplicationContext();
    }

    public static boolean checkLoggedIn(){
    boolean isLoggedIn = false;
        // logged in when a non-empty token is stored
    SharedPreferences sharedPref = LoginStatus.getAppContext().getSharedPreferences(LoginStatus.getAppContext().getString(R.string.
            shared_prefrences), Context.MODE_PRIVATE);
    // The preference file name, the key and the default all come from string resources; when no
    // token is stored, the default resource value is compared instead.
    String accessToken = sharedPref.getString(LoginStatus.getAppContext().getString(R.string.pref_ouath_key),
                    LoginStatus.getAppContext().getString(R.string.pref_default_ouath_key));
        if(!accessToken.equals("")) {
            isLoggedIn = true;
        }
    return isLoggedIn;
}

    public static String getAccessToken() {
        String accessToken = "";
        SharedPreferences sharedPref = LoginStatus.getAppContext().getSharedPreferences(LoginStatus.getAppContext().getString(R.string.
                shared_prefrences), Context.MODE_PRIVATE);
        // Same lookup as checkLoggedIn, but it returns the value itself, which is the default
        // string when nothing is stored.
        accessToken = sharedPref.getString(LoginStatus.getAppContext().getString(R.string.pref_ouath_key),
                LoginStatus.getAppContext().getString(R.string.pref_default_ouath_key));
        return accessToken;


    }

    public static Context getAppContext() {
        return LoginStatus.context;
    }


    public Context getContext() {
        return context;
    }

    /**
     * Although this is an instance method, it writes the static field, so it changes the context
     * for every caller.
     */
    public void setContext(Context context) {
        LoginStatus.context = context;
    }
}
