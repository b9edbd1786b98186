/*
 * Calls the library tasks that no screen starts, each the way its own code expects, against the
 * test backend, and checks what the server or local storage holds afterwards. Tasks that report
 * through OnTaskCompleted get a Result listener, and the test polls until its value is set. Tasks
 * without a listener are awaited with get(). The later tests need no server: they save and reload
 * LastAction, read back flags and pickup coordinates from preferences, and round-trip the
 * serializer and formatters.
 */
package com.cyritor.cylalio.takemything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cylalio.takemything.libs.DeleteTransport;
import com.cylalio.takemything.libs.GetNotifications;
import com.cylalio.takemything.libs.GetObjectsDeliver;
import com.cylalio.takemything.libs.GetTransportRequests;
import com.cylalio.takemything.libs.LoginStatus;
import com.cylalio.takemything.libs.OnTaskCompleted;
import com.cylalio.takemything.libs.PostQueryHanler;
import com.cylalio.takemything.libs.PreferenceValues;
import com.cylalio.takemything.libs.RateOtherUser;
import com.cylalio.takemything.libs.RejectObjectTransport;
import com.cylalio.takemything.libs.SendObjectInfo;
import com.cylalio.takemything.libs.UserAction;
import com.cylalio.takemything.libs.Objects.Carrier;
import com.cylalio.takemything.libs.Objects.ItemPresenceHandler;
import com.cylalio.takemything.libs.Objects.LastAction;
import com.cylalio.takemything.libs.Objects.ObjectToCarry;
import com.cylalio.takemything.libs.StaticUtils.DateTimeFormatter;
import com.cylalio.takemything.libs.StaticUtils.ObjectSerializer;

import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The library calls that no screen makes, called as their own code expects. */
public class LibraryCallsTest extends AppTestCase {

    /** Keeps what a task hands its listener. */
    static class Result implements OnTaskCompleted {
        /**
         * Stays null until the string callback runs, which is what each waitFor below polls for.
         */
        String value;

        /**
         * The no-argument callback leaves value null, so a test waiting on value would time out if
         * only this one fired.
         */
        @Override
        public void onTaskCompleted() {
        }

        @Override
        public void onTaskCompleted(String result) {
            value = result;
        }
    }

    /**
     * A fresh, fully set-up MainActivity serves as the context for each task, so no task shares an
     * activity with another.
     */
    private static Activity screen() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * registerUser returns an access token; the id the server assigned to that user is looked up
     * from it through get_user.
     */
    private static String idOf(String token) throws Exception {
        return call("/oauth/get_user?access_token=" + token).getJSONObject("user").getString("id");
    }

    @Test
    public void ratingsChangeTheAverageNearTransportersReport() throws Exception {
        String ann = registerUser("ann@example.org", "Ann", "Genova");
        addObject(ann, "Books", "44.4056 , 8.9463", "10");
        String bob = registerUser("bob@example.org", "Bob", "Genova");
        String trip = addTrip(bob, "44.41 , 8.95", "45.4642 , 9.19", "10");
        // The owner rates the same trip twice. The reported rating is their mean, (5 + 2) / 2 =
        // 3.5, so each rating must be counted once.
        for (String rating : new String[]{"5", "2"}) {
            Result result = new Result();
            RateOtherUser rate = new RateOtherUser(screen());
            rate.setListener(result);
            rate.execute(new String[]{ann, trip, idOf(bob), rating});
            waitFor("rating", () -> result.value != null);
        }
        // Only one trip exists, so entry 0 of the near transporters is the carrier who was rated.
        JSONObject bobNear = call("/oauth/get_near_transporters?access_token=" + ann).getJSONArray("transporters").getJSONObject(0);
        assertEquals(3.5, bobNear.getDouble("rating"), 1e-9);
    }

    @Test
    public void ownerAcceptsOneCarrierAndTurnsDownAnother() throws Exception {
        String ann = registerUser("ann@example.org", "Ann", "Genova");
        String object = addObject(ann, "Books", "44.4056 , 8.9463", "10");
        String bob = registerUser("bob@example.org", "Bob", "Genova");
        String bobTrip = addTrip(bob, "44.41 , 8.95", "45.4642 , 9.19", "10");
        String carl = registerUser("carl@example.org", "Carl", "Genova");
        String carlTrip = addTrip(carl, "44.42 , 8.95", "45.4642 , 9.19", "10");
        // Both carriers first accept the same object from their own trip, so the owner has two
        // requests to settle.
        call("/oauth/accept_transport", "access_token", bob, "transport_id", bobTrip, "object_id", object);
        call("/oauth/accept_transport", "access_token", carl, "transport_id", carlTrip, "object_id", object);

        logIn(ann);
        // get() blocks until each task finishes, so the request list below already reflects the
        // accept and the reject.
        new SendObjectInfo(screen()).execute(bobTrip, object).get();
        new RejectObjectTransport(screen()).execute(carlTrip, object).get();
        // doInBackground is called directly on the test thread, skipping the executor, and its
        // returned text is parsed as JSON.
        JSONArray requests = new JSONObject(new GetTransportRequests(new LoginStatus()).doInBackground())
                .getJSONArray("confirmed_transports");
        assertEquals(1, requests.length());
        assertEquals("Bob", requests.getJSONObject(0).getString("name"));

        logIn(bob);
        Result delivery = new Result();
        GetObjectsDeliver deliver = new GetObjectsDeliver(screen());
        deliver.setListener(delivery);
        deliver.execute(bobTrip);
        waitFor("objects to deliver", () -> delivery.value != null);
        // This task puts "objectDetails::" in front of its JSON, and that prefix must be stripped
        // before parsing.
        assertTrue(delivery.value.startsWith("objectDetails::"));
        JSONArray objects = new JSONObject(delivery.value.substring("objectDetails::".length())).getJSONArray("objects");
        assertEquals("Books", objects.getJSONObject(0).getString("name"));

        Result notifications = new Result();
        GetNotifications getNotifications = new GetNotifications(screen());
        getNotifications.setListener(notifications);
        // The arguments are the carrier's token and a language code. The message asserted is the
        // key "sendObjectInfoToTransporter" itself, not a translated text.
        getNotifications.execute(new String[]{bob, "en"});
        waitFor("notifications", () -> notifications.value != null);
        assertEquals("sendObjectInfoToTransporter", new JSONObject(notifications.value)
                .getJSONArray("notifications").getJSONObject(0).getString("message"));

        new DeleteTransport(screen()).execute(bobTrip).get();
        assertFalse(call("/oauth/get_current_transport?access_token=" + bob).has("transport"));
    }

    @Test
    public void lastActionSavesAndLoadsWhatWasDoneAndWhoToRate() throws Exception {
        LastAction saved = new LastAction(app());
        saved.setCarrier(new Carrier("Bob", "Rossi", "333", "bob@example.org", "K3X9Q1", 4.5));
        saved.addUserToRate(new JSONObject().put("name", "Bob"));
        saved.saveLastAction();
        // getStatus is read before loadLastAction, so the status must come from what
        // saveLastAction stored, not from a loaded carrier. A carrier gives status 1.
        LastAction loaded = new LastAction(app());
        assertEquals(1, loaded.getStatus());
        loaded.loadLastAction();
        assertEquals("bob@example.org", loaded.getCarrier().getEmail());
        assertEquals(4.5, loaded.getCarrier().getRating(), 1e-6);
        assertEquals("Bob", loaded.getUsersToRate().getJSONObject(0).getString("name"));

        // Setting an object to carry on the same instance and saving again changes the stored
        // status to 2.
        saved.setObjectToCarry(new ObjectToCarry("Ann", "Bianchi", "347", "ann@example.org", "K3X9Q1", 0,
                "Books", "Genova", "Milano", "15", "2", "30", "2026-12-21", "fragile"));
        saved.saveLastAction();
        LastAction reloaded = new LastAction(app());
        assertEquals(2, reloaded.getStatus());
        reloaded.loadLastAction();
        assertEquals("Books", reloaded.getObjectToCarry().getObjectName());

        // made from the object to carry, or loaded and saved again: status 2 stays
        new LastAction(app(), reloaded.getObjectToCarry()).saveLastAction();
        assertEquals(2, new LastAction(app()).getStatus());
        reloaded.addUserToRate(new JSONObject().put("name", "Ann"));
        reloaded.saveLastAction();
        assertEquals(2, new LastAction(app()).getStatus());
    }

    @Test
    public void storedFlagsAndPickupPointAreReadBack() {
        // Each check uses a new handler, so the flags must come from storage rather than from the
        // instance that set them.
        ItemPresenceHandler presence = new ItemPresenceHandler(app());
        presence.setObjectPrensent();
        assertTrue(new ItemPresenceHandler(app()).getObjectPresence());
        assertFalse(new ItemPresenceHandler(app()).getTripPresence());

        PreferenceValues preferences = new PreferenceValues(app());
        // The inserter flag is the string "false" before anything is set, and "true" afterwards.
        assertEquals("false", preferences.getInserter());
        new UserAction(app()).setInserter("44.4056", "8.9463");
        // The PreferenceValues made before setInserter sees the new values, so its getters read
        // storage on each call.
        assertEquals("true", preferences.getInserter());
        assertEquals("44.4056", preferences.getPickupLat());
        assertEquals("8.9463", preferences.getPickupLon());
        assertEquals("empty", preferences.getTransportersRequest());
    }

    @Test
    public void serializerAndFormattersTurnValuesIntoTextAndBack() throws Exception {
        ObjectToCarry object = new ObjectToCarry("Ann", "Bianchi", "347", "ann@example.org", "K3X9Q1", 3,
                "Books", "Genova", "Milano", "15", "2", "30", "2026-12-21", "fragile");
        String text = ObjectSerializer.serialize(object);
        // The serialized form uses only the letters a to p, so "zz" cannot be valid, and
        // deserialize returns null instead of throwing.
        assertTrue(text.matches("[a-p]+"));
        assertEquals("Books", ((ObjectToCarry) ObjectSerializer.deserialize(text)).getObjectName());
        assertNull(ObjectSerializer.deserialize("zz"));

        // Seconds are cut off, not rounded: 14:30:59 becomes 14:30.
        assertEquals("14:30", DateTimeFormatter.formatTimeFromJson("14:30:59"));
        // A date in day/month/year order is not accepted and yields an empty string.
        assertEquals("", DateTimeFormatter.formatDateFromJson("21/12/2026"));
        // Pairs are joined with & in list order and form-encoded: the space becomes + and ã
        // becomes its UTF-8 bytes %C3%A3.
        assertEquals("name=Ann+Lee&city=S%C3%A3o+Paulo", PostQueryHanler.getQuery(Arrays.asList(
                new BasicNameValuePair("name", "Ann Lee"), new BasicNameValuePair("city", "São Paulo"))));
    }
}
