/*
 * Base class for Robolectric tests that run the app against a local backend. Before each test,
 * startBackend launches a fresh server on the port in R.string.serverAddress; after each test it
 * is stopped, along with any empty-reply server. waitFor pumps the main looper so background tasks
 * can deliver their results. follow and nextStarted catch the activities the app starts. call,
 * registerUser, addTrip and addObject set up data over HTTP the way another device would.
 */
package com.cyritor.cylalio.takemything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app under Robolectric against the backend stand-in, started fresh for every test on
 * the port R.string.serverAddress names. Helpers drive the screens the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Replaced for every test by startBackend.
     */
    protected BackendServer backend;
    /**
     * Stays null unless serveEmptyReplies ran, which is why stopBackend checks it.
     */
    private HttpServer emptyServer;

    @Before
    public void startBackend() throws Exception {
        // The address must name an explicit port; URL.getPort returns -1 otherwise.
        backend = BackendServer.start(new URL(app().getString(R.string.serverAddress)).getPort());
    }

    @After
    public void stopBackend() {
        backend.stop();
        if (emptyServer != null) {
            // A delay of 0 closes the server at once, so the next test can bind the port.
            emptyServer.stop(0);
        }
    }

    /** Puts a server that answers every request with an empty body in the backend's place. */
    protected void serveEmptyReplies() throws IOException {
        // The backend is stopped first so its port is free to bind here.
        backend.stop();
        emptyServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                new URL(app().getString(R.string.serverAddress)).getPort()), 0);
        emptyServer.createContext("/", exchange -> {
            // A length of -1 sends a 200 with no body. PostQueryHanler.request then returns "",
            // which, for example, LoginUser treats as a failed login.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        emptyServer.start();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper and the background tasks run until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier done) {
        // A 15-second deadline. Each pass runs what is queued on the main looper, such as
        // onPostExecute, then tests the condition. The 20 ms sleep gives background threads time
        // to finish.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test instead of looping on.
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts, checks its class and opens it. */
    protected static <T extends Activity> T follow(Class<T> type) {
        // Consumes the intent, so a second follow waits for the next started activity.
        Intent intent = nextStarted(type.getSimpleName());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the captured intent so the new activity sees the same extras; setup runs it
        // through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent nextStarted(String what) {
        Intent[] next = new Intent[1];
        // The array lets the lambda store the intent, since a captured local must be effectively
        // final. Each getNextStartedActivity call removes the intent it returns.
        waitFor(what, () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idling runs work the click posted to the main looper; results of background tasks still need
     * waitFor.
     */
    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The title of the latest alert dialog, "" while none has shown. */
    protected static String alertTitle() {
        // The latest dialog of the whole test, not of one activity.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? "" : String.valueOf(shadowOf(alert).getTitle());
    }

    protected static boolean shown(Activity activity, int id) {
        // Both INVISIBLE and GONE count as not shown.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The map stand-in draws each marker as a tappable entry labelled with its title. */
    protected static List<TextView> markers(Activity activity) {
        // Expects the map view's first child to be a ViewGroup whose children are all TextViews;
        // any other child fails the cast.
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.map)).getChildAt(0);
        List<TextView> entries = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            entries.add((TextView) list.getChildAt(i));
        }
        return entries;
    }

    /**
     * Writes under the same key LoginUser uses. commit is synchronous, so the value is stored
     * before the test goes on.
     */
    protected static void logIn(String token) {
        app().getSharedPreferences(app().getString(R.string.shared_prefrences), Context.MODE_PRIVATE).edit()
                .putString(app().getString(R.string.pref_ouath_key), token).commit();
    }

    /**
     * Returns "" when no token is stored.
     */
    protected static String storedToken() {
        return app().getSharedPreferences(app().getString(R.string.shared_prefrences), Context.MODE_PRIVATE)
                .getString(app().getString(R.string.pref_ouath_key), "");
    }

    /** Calls the backend directly, as another user's device would: a POST of name/value pairs. */
    protected static JSONObject call(String path, String... pairs) {
        // pairs alternate name and value. Only values are URL-encoded, so names must already be
        // form-safe. An odd count throws, and the exception becomes an AssertionError.
        try {
            HttpURLConnection connection = (HttpURLConnection)
                    new URL(app().getString(R.string.serverAddress) + path).openConnection();
            // With no pairs no body is written, so the request goes out as a GET.
            if (pairs.length > 0) {
                StringBuilder body = new StringBuilder();
                for (int i = 0; i < pairs.length; i += 2) {
                    body.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
                            .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
                }
                connection.setDoOutput(true);
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // Reading the error stream at 400 and above lets an error reply's JSON be returned
            // instead of thrown.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (Exception e) {
            // Any failure, including a body that is not JSON, fails the test.
            throw new AssertionError(e);
        }
    }

    /** Registers a user at a town of the stand-in's data file and returns the token. */
    protected static String registerUser(String email, String name, String town) {
        // The phone number is "333" followed by the name's length, so a four-letter name gives
        // "3334". The token comes from the reply's nested token object.
        return call("/register", "name", name, "surname", "Rossi", "nickname", "", "phone", "333" + name.length(),
                "address", "Via Roma 1", "city", town, "password", "secret", "username", email,
                "grant_type", "password", "client_id", "c", "client_secret", "s")
                .optJSONObject("token").optString("access_token");
    }

    /** Adds a trip from one "lat , lon" point to another for the token's user; returns its id. */
    protected static String addTrip(String token, String start, String destination, String range) {
        // Splits on " , " exactly, so "45.1 , 9.2" gives "45.1" and "9.2"; the whole text is also
        // sent as the address. The one range is used for both start and destination.
        String[] from = start.split(" , ");
        String[] to = destination.split(" , ");
        return call("/oauth/add_transporter", "access_token", token, "start_address", start,
                "destination_address", destination, "start_range", range, "destination_range", range,
                "departure_minute", "30", "departure_hour", "10", "departure_day", "20", "departure_month", "12",
                "departure_year", "2026", "recurring", "0", "start_latitude", from[0], "start_longitude", from[1],
                "destination_latitude", to[0], "destination_longitude", to[1]).optString("id");
    }

    /** Adds an object picked up at one "lat , lon" point for the token's user; returns its id. */
    protected static String addObject(String token, String name, String pickup, String range) {
        // Same split as addTrip. Only the pickup point varies; the delivery fields are fixed.
        String[] from = pickup.split(" , ");
        return call("/oauth/add_object", "access_token", token, "name", name, "pickup_address", pickup,
                "delivery_address", "Milano", "price_for_service", "15", "weight", "2", "max_width", "30",
                "delivery_minute", "0", "delivery_hour", "9", "delivery_day", "21", "delivery_month", "12",
                "delivery_year", "2026", "note", "fragile", "range", range, "pickup_latitude", from[0],
                "pickup_longitude", from[1], "delivery_latitude", "45.4642", "delivery_longitude", "9.19").optString("id");
    }
}
