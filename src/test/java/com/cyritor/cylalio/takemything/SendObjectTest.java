package com.cyritor.cylalio.takemything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SendObjectTest extends AppTestCase {

    private static final String NEAR_GENOVA = "44.43 , 8.95";   // 3 km from Genova
    private static final String FAR_FROM_GENOVA = "44.60 , 8.95"; // 22 km from Genova

    static InsertActivity openForm(String edit) {
        return Robolectric.buildActivity(InsertActivity.class,
                new Intent(app(), InsertActivity.class).putExtra(app().getString(R.string.editObject), edit)).setup().get();
    }

    private static void fill(Activity form, String pickup) {
        type(form, R.id.objectNameInput, "Books");
        type(form, R.id.pickupAddressInput, pickup);
        type(form, R.id.deliveryAddressInput, "Milano");
        type(form, R.id.priceInput, "15");
        type(form, R.id.weightInput, "2");
        type(form, R.id.maxWidthInput, "30");
        ((SeekBar) form.findViewById(R.id.seekBar)).setProgress(10);
    }

    private static boolean starOn(Activity map, int star) {
        return shadowOf(((ImageView) map.findViewById(star)).getDrawable()).getCreatedFromResId() == R.drawable.star_on;
    }

    @Test
    public void sendingAnObjectFindsTheNearCarrierAndContactsIt() throws Exception {
        String bob = registerUser("bob@example.org", "Bob", "Genova");
        addTrip(bob, NEAR_GENOVA, "45.4642 , 9.19", "20");
        String carl = registerUser("carl@example.org", "Carl", "Genova");
        addTrip(carl, FAR_FROM_GENOVA, "45.4642 , 9.19", "20");
        String bobId = call("/oauth/get_user?access_token=" + bob).getJSONObject("user").getString("id");
        call("/oauth/rate_other_user", "access_token", carl, "transport_id", "1", "user_id", bobId, "rating", "4");
        logIn(registerUser("ann@example.org", "Ann", "Genova"));

        InsertActivity form = openForm("false");
        fill(form, "Genova");
        tap(form, R.id.addObject);
        ConfirmMap confirm = follow(ConfirmMap.class);
        assertEquals(2, markers(confirm).size());
        tap(confirm, R.id.Confirm);
        waitFor("success overlay", () -> shown(confirm, R.id.successInsertOverlay));
        JSONObject object = call("/oauth/get_current_object?access_token=" + storedToken()).getJSONObject("object");
        assertEquals(object.getString("code"), text(confirm, R.id.successCodeText));
        // the untouched time field is saved as it shows
        assertTrue(object.getString("delivery_date").endsWith(" " + text(form, R.id.deliveryTime) + ":00"));

        tap(confirm, R.id.happyImageInsert);
        TransportersMap map = follow(TransportersMap.class);
        assertEquals(1, markers(map).size());
        markers(map).get(0).performClick();
        assertTrue(shown(map, R.id.overlay));
        assertTrue(text(map, R.id.transporterNameText).contains("Bob Rossi"));
        assertTrue(starOn(map, R.id.star4));
        assertFalse(starOn(map, R.id.star5));

        tap(map, R.id.OKButton);
        waitFor("contact sent", () -> shown(map, R.id.successOverlay));
        JSONObject sent = call("/oauth/get_notifications", "access_token", bob, "lang", "en")
                .getJSONArray("notifications").getJSONObject(0);
        assertEquals("contact_pack_owner", sent.getString("message"));
        assertEquals("ann@example.org", sent.getString("email"));

        SeekBar rangeBar = map.findViewById(R.id.rangeBar);
        rangeBar.setProgress(100);
        shadowOf(rangeBar).getOnSeekBarChangeListener().onStopTrackingTouch(rangeBar);
        waitFor("both carriers", () -> markers(map).size() == 2);
    }

    @Test
    public void successInsertAndShowDetailsOfTheCarrierWhoAsked() throws Exception {
        String ann = registerUser("ann@example.org", "Ann", "Genova");
        String objectId = addObject(ann, "Books", "44.4056 , 8.9463", "10");
        String bob = registerUser("bob@example.org", "Bob", "Genova");
        String tripId = addTrip(bob, NEAR_GENOVA, "45.4642 , 9.19", "20");
        call("/oauth/accept_transport", "access_token", bob, "transport_id", tripId, "object_id", objectId);
        logIn(ann);

        // rotated once: the restored screen shows the code too
        SuccessInsert success = Robolectric.buildActivity(SuccessInsert.class,
                new Intent(app(), SuccessInsert.class).putExtra("params", new String[]{ann, "K3X9Q1"})).setup().recreate().get();
        assertEquals("K3X9Q1", text(success, R.id.successCodeText));
        tap(success, R.id.happyImageUpdate);
        TransportersMap map = follow(TransportersMap.class);
        assertEquals(1, markers(map).size());
        assertTrue(shown(map, R.id.showDetails));
        assertFalse(shown(map, R.id.requestTransportDetail));

        tap(map, R.id.showDetailsButton);
        assertTrue(shown(map, R.id.requestTransportDetail));
        assertEquals("Bob", text(map, R.id.requesterNameText));
        assertEquals("bob@example.org", text(map, R.id.requesterEmailText));
        assertEquals(call("/oauth/get_user?access_token=" + bob).getJSONObject("user").getString("phone"),
                text(map, R.id.requesterPhoneText));
    }

    @Test
    public void editingAndDeletingTheObject() throws Exception {
        String ann = registerUser("ann@example.org", "Ann", "Genova");
        addObject(ann, "Books", "44.4056 , 8.9463", "10");
        logIn(ann);

        InsertActivity form = openForm("true");
        waitFor("object details", () -> text(form, R.id.objectNameInput).equals("Books"));
        assertEquals("15", text(form, R.id.priceInput));
        type(form, R.id.priceInput, "25");
        tap(form, R.id.addObject);
        ConfirmMap confirm = follow(ConfirmMap.class);
        tap(confirm, R.id.Confirm);
        waitFor("update overlay", () -> shown(confirm, R.id.successUpdateObjectOverlay));
        assertEquals("25", call("/oauth/get_current_object?access_token=" + ann).getJSONObject("object").getString("price_for_service"));

        // rotated while the details load: the restored form loads them again
        InsertActivity again = Robolectric.buildActivity(InsertActivity.class, form.getIntent()).setup().recreate().get();
        waitFor("object details", () -> text(again, R.id.priceInput).equals("25"));
        tap(again, R.id.deleteObjectButton);
        View sure = again.findViewById(R.id.sureDeleteObject);
        sure.findViewById(R.id.YESButton).performClick();
        waitFor("deleted", () -> !call("/oauth/get_current_object?access_token=" + ann).has("object"));
        assertTrue(shown(again, R.id.successDeleteObject));
    }

    @Test
    public void carrierWithABadCoordinateLeavesTheMapButtonsWorking() {
        TransportersMap map = Robolectric.buildActivity(TransportersMap.class, new Intent(app(), TransportersMap.class)
                .putExtra("jsonResult", "{\"transporters\":[{\"latitude\":\"\",\"longitude\":\"8.95\"}]}")).setup().get();
        tap(map, R.id.finalConfirmTransporter);
        assertEquals(MainActivity.class.getName(), nextStarted("home").getComponent().getClassName());
    }

    @Test
    public void emptyFieldOrUnknownAddressSendsNothing() {
        logIn(registerUser("ann@example.org", "Ann", "Genova"));
        InsertActivity form = openForm("false");
        fill(form, "");
        tap(form, R.id.addObject);
        assertNotNull(((EditText) form.findViewById(R.id.pickupAddressInput)).getError());
        assertNull(((EditText) form.findViewById(R.id.objectNameInput)).getError());

        type(form, R.id.pickupAddressInput, "Atlantis");
        tap(form, R.id.addObject);
        waitFor("Location not found", () -> alertTitle().equals(app().getString(R.string.Location_not_found)));
        assertEquals(app().getString(R.string.Location_not_found), alertTitle());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
