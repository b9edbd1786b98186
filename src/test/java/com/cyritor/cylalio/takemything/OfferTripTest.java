/*
 * Follows a carrier's trip from the trip form through the confirm map to the map of objects to
 * carry, and checks both the screens and what the backend then holds. openForm builds the trip
 * form with the edit extra as a string. offerTrip fills in a new trip, confirms it on a two-marker
 * map and returns that map for the test to wait on. Other tests cover editing and deleting a
 * stored trip, the error for an empty start address, and filling the start from the device
 * location.
 */
package com.cyritor.cylalio.takemything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class OfferTripTest extends AppTestCase {

    /**
     * Other test classes call this too. "true" opens the form to edit the current trip, and
     * "false" opens it for a new one.
     */
    static TransportActivity openForm(String edit) {
        return Robolectric.buildActivity(TransportActivity.class,
                new Intent(app(), TransportActivity.class).putExtra(app().getString(R.string.editTransport), edit)).setup().get();
    }

    private static ConfirmMap offerTrip(String start) {
        TransportActivity form = openForm("false");
        type(form, R.id.startAddressText, start);
        type(form, R.id.destinationAddressText, "Milano");
        ((SeekBar) form.findViewById(R.id.startRangeBar)).setProgress(20);
        tap(form, R.id.insertTransportButton);
        ConfirmMap confirm = follow(ConfirmMap.class);
        // The confirm map is expected to mark both ends of the trip, two markers in all, before
        // confirm is tapped.
        assertEquals(2, markers(confirm).size());
        tap(confirm, R.id.Confirm);
        return confirm;
    }

    @Test
    public void tripNearAnObjectShowsItAndSendsTheRequest() throws Exception {
        String ann = registerUser("ann@example.org", "Ann", "Genova");
        // The second object, at 45.07 , 7.69, is far from the first and must not show up, so the
        // map below has one marker.
        addObject(ann, "Books", "44.41 , 8.95", "10");
        addObject(registerUser("dan@example.org", "Dan", "Torino"), "Lamp", "45.07 , 7.69", "10");
        logIn(registerUser("bob@example.org", "Bob", "Genova"));

        ConfirmMap confirm = offerTrip("Genova");
        waitFor("success overlay", () -> shown(confirm, R.id.successOverlay));
        // The image in the success overlay is what starts the object search that leads to the
        // objects map.
        confirm.findViewById(R.id.successOverlay).findViewById(R.id.happyImageUpdate).performClick();
        ObjectsMap map = follow(ObjectsMap.class);
        assertEquals(1, markers(map).size());

        markers(map).get(0).performClick();
        assertTrue(shown(map, R.id.overlay));
        // The overlay fields hold, in turn, the object's name, its pickup coordinates, the
        // destination, the price, the weight and the departure.
        assertEquals("Books", text(map, R.id.objectOwnerNameText));
        assertEquals("44.41 , 8.95", text(map, R.id.objectOwnerSurnameText));
        assertEquals("Milano", text(map, R.id.objectOwnerPhoneText));
        assertEquals("15", text(map, R.id.priceText));
        assertEquals("2", text(map, R.id.weightText));
        assertEquals("2026-12-21 09:00:00", text(map, R.id.objectNameText));

        tap(map, R.id.confirmTransporter);
        assertTrue(shown(map, R.id.successOverlay));
        // The request is sent in the background, so the test polls the owner's confirmed
        // transports until exactly one appears.
        waitFor("request on the server", () -> call("/oauth/get_confirmed_transports?access_token=" + ann)
                .optJSONArray("confirmed_transports").length() == 1);
        JSONObject request = call("/oauth/get_confirmed_transports?access_token=" + ann)
                .getJSONArray("confirmed_transports").getJSONObject(0);
        assertEquals("Bob", request.getString("name"));

        addObject(registerUser("eve@example.org", "Eve", "Genova"), "Chair", "44.42 , 8.94", "10");
        // A third object, added near the start after the map loaded, shows only after refresh,
        // which gives two markers.
        tap(map, R.id.refresh);
        waitFor("refreshed markers", () -> markers(map).size() == 2);

        SeekBar rangeBar = map.findViewById(R.id.rangeBar);
        rangeBar.setProgress(0);
        // Setting the bar in code does not end a touch, so the stop-tracking callback is invoked
        // by hand to make the screen search again with 0 km.
        shadowOf(rangeBar).getOnSeekBarChangeListener().onStopTrackingTouch(rangeBar);
        waitFor("no objects within 0 km", () -> markers(map).isEmpty() && shown(map, R.id.noObjectsToCarry));

        tap(map, R.id.optionButton_bar);
        assertTrue(shown(map, R.id.optionTopBarLayout));
        tap(map, R.id.changeObject);
        assertNull(shadowOf(app()).getNextStartedActivity());
        tap(map, R.id.changeTransport);
        Intent editTrip = nextStarted("trip form");
        assertEquals(TransportActivity.class.getName(), editTrip.getComponent().getClassName());
        // Changing the trip reopens the trip form in edit mode, with the extra as the string
        // "true".
        assertEquals("true", editTrip.getStringExtra(app().getString(R.string.editTransport)));
        tap(map, R.id.finalConfirmTransporter);
        assertEquals(MainActivity.class.getName(), nextStarted("home").getComponent().getClassName());
    }

    @Test
    public void tripWithNothingNearShowsNoObjectsWhoseOkGoesHome() {
        logIn(registerUser("bob@example.org", "Bob", "Genova"));
        ConfirmMap confirm = offerTrip("Genova");
        waitFor("success overlay", () -> shown(confirm, R.id.successOverlay));
        confirm.findViewById(R.id.successOverlay).findViewById(R.id.happyImageUpdate).performClick();
        // gone at once, so the search cannot be started twice
        assertFalse(shown(confirm, R.id.successOverlay));
        // With nothing near, the confirm map itself shows the no-objects layout, and its OK
        // returns home.
        waitFor("no objects", () -> shown(confirm, R.id.noObjectsLayout));
        tap(confirm, R.id.noObjectsOK);
        assertEquals(MainActivity.class.getName(), nextStarted("home").getComponent().getClassName());
    }

    @Test
    public void editingAndDeletingTheTrip() throws Exception {
        String bob = registerUser("bob@example.org", "Bob", "Genova");
        // The trip is stored straight on the server with start range 12 and recurring set to 1,
        // values the edit form must then show.
        call("/oauth/add_transporter", "access_token", bob, "start_address", "Genova", "destination_address", "Milano",
                "start_range", "12", "destination_range", "5", "departure_minute", "30", "departure_hour", "10",
                "departure_day", "20", "departure_month", "12", "departure_year", "2026", "recurring", "1",
                "start_latitude", "44.4056", "start_longitude", "8.9463", "destination_latitude", "45.4642",
                "destination_longitude", "9.19");
        logIn(bob);

        TransportActivity form = openForm("true");
        // The details load asynchronously, so the test waits until the start address is filled
        // before checking the checkbox and the range bar.
        waitFor("trip details", () -> text(form, R.id.startAddressText).equals("Genova"));
        assertTrue(((CheckBox) form.findViewById(R.id.recurringTransportCheckBox)).isChecked());
        assertEquals(12, ((SeekBar) form.findViewById(R.id.startRangeBar)).getProgress());
        type(form, R.id.destinationAddressText, "Torino");
        tap(form, R.id.insertTransportButton);
        ConfirmMap confirm = follow(ConfirmMap.class);
        tap(confirm, R.id.Confirm);
        waitFor("update overlay", () -> shown(confirm, R.id.successUpdateTransportOverlay));
        // The edit is saved on the server: the current transport now has the new destination.
        assertEquals("Torino", call("/oauth/get_current_transport?access_token=" + bob)
                .getJSONObject("transport").getString("destination_address"));

        // rotated while the details load: the restored form loads them again
        TransportActivity again = Robolectric.buildActivity(TransportActivity.class, form.getIntent()).setup().recreate().get();
        // The restored form is built from the first form's intent, so it also opens in edit mode
        // and shows the destination just saved.
        waitFor("trip details", () -> text(again, R.id.destinationAddressText).equals("Torino"));
        tap(again, R.id.deleteTransportButton);
        // Delete asks first. Only YES in the confirmation overlay removes the trip, and the test
        // polls the server for that.
        again.findViewById(R.id.sureDeleteTransport).findViewById(R.id.YESButton).performClick();
        waitFor("deleted", () -> !call("/oauth/get_current_transport?access_token=" + bob).has("transport"));
    }

    @Test
    public void emptyStartAddressShowsItsError() {
        logIn(registerUser("bob@example.org", "Bob", "Genova"));
        TransportActivity form = openForm("false");
        type(form, R.id.destinationAddressText, "Milano");
        tap(form, R.id.insertTransportButton);
        assertNotNull(((EditText) form.findViewById(R.id.startAddressText)).getError());
        assertNull(((EditText) form.findViewById(R.id.destinationAddressText)).getError());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void currentPositionFillsTheStartOrSaysLocationIsOff() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is on but no fix exists yet, so the first tap is expected to raise the
        // location-disabled alert.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TransportActivity form = openForm("false");

        tap(form, R.id.curent_position);
        assertEquals(app().getString(R.string.Device_location_is_disabled), alertTitle());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(44.4056);
        fix.setLongitude(8.9463);
        shadowOf(locationManager).simulateLocation(fix);
        // Running the main looper's queued work delivers the simulated fix to the form before the
        // second tap.
        shadowOf(Looper.getMainLooper()).idle();
        tap(form, R.id.curent_position);
        assertEquals("44.4056 , 8.9463", text(form, R.id.startAddressText));
    }
}
