/*
 * Tests registration and profile editing from the form through the confirm map to the server.
 * openRegistration reaches the form the way a user does, from the login screen. fill enters every
 * field and checks the male button, leaving only email, address and city to each test. Success
 * ends in the form of the stored intention or, when editing, in an update overlay whose OK goes
 * home. A refusal, an unknown address, an empty field, or a missing or empty server reply is each
 * checked to store and start nothing.
 */
package com.cyritor.cylalio.takemything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.cylalio.takemything.libs.JSONToLongLat;
import com.cylalio.takemything.libs.PreferenceValues;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class RegisterTest extends AppTestCase {

    private RegisterActivity openRegistration() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.registerButton);
        return follow(RegisterActivity.class);
    }

    private static void fill(RegisterActivity form, String email, String address, String city) {
        type(form, R.id.nameInput, "Ann");
        type(form, R.id.surnameInput, "Bianchi");
        type(form, R.id.emailInput, email);
        type(form, R.id.phoneInput, "3331234567");
        type(form, R.id.addressInput, address);
        type(form, R.id.cityInput, city);
        type(form, R.id.favoriteAddress1Input, "Milano");
        type(form, R.id.favoriteAddress2Input, "Torino");
        type(form, R.id.passwordInput, "secret");
        ((RadioButton) form.findViewById(R.id.maleRadio)).setChecked(true);
    }

    @Test
    public void newUserRegistersAndReachesTheFormOfTheIntention() throws Exception {
        new PreferenceValues(app()).setIntention("insert");
        RegisterActivity form = openRegistration();
        // the geocoder knows no "Quarto": each address resolves by its own text
        fill(form, "ann@example.org", "Genova", "Quarto");
        tap(form, R.id.registerButton);

        // Registration shows one marker, for the home address, before anything is sent.
        ConfirmMap confirm = follow(ConfirmMap.class);
        assertEquals(1, markers(confirm).size());
        tap(confirm, R.id.Confirm);
        // After confirming, the stored intention "insert" decides the next screen.
        follow(InsertActivity.class);

        JSONObject user = call("/oauth/get_user?access_token=" + storedToken()).getJSONObject("user");
        assertEquals("ann@example.org", user.getString("email"));
        // With the male button checked, the server stores the gender as the string "2".
        assertEquals("2", user.getString("gender"));
        assertEquals(44.4056, user.getDouble("latitude"), 1e-6);
        assertEquals(8.9463, user.getDouble("longitude"), 1e-6);
        // each favourite is looked up from its own field: {lon, lat}
        assertEquals("45.4642", JSONToLongLat.transformJSONToLongLat("favoriteAddress", app())[1]);
        assertEquals("45.0703", JSONToLongLat.transformJSONToLongLat("favoriteAddress2", app())[1]);
    }

    @Test
    public void takenEmailShowsTheServersMessage() {
        registerUser("ann@example.org", "Ann", "Genova");
        // The email is already registered, so confirming brings back the server's own message.
        RegisterActivity form = openRegistration();
        fill(form, "ann@example.org", "Via Roma 1", "Genova");
        tap(form, R.id.registerButton);
        ConfirmMap confirm = follow(ConfirmMap.class);
        tap(confirm, R.id.Confirm);

        // The refusal reuses the no-objects layout, and its text view holds the server message
        // word for word.
        waitFor("refusal", () -> shown(confirm, R.id.noObjectsLayout));
        assertEquals("The email has already been taken.", text(confirm, R.id.textViewOfNoObject));
        assertEquals("", storedToken());
    }

    @Test
    public void unknownAddressShowsLocationNotFound() {
        RegisterActivity form = openRegistration();
        fill(form, "ann@example.org", "Via Roma 1", "Atlantis");
        tap(form, R.id.registerButton);

        // Geocoding runs asynchronously, so the test waits for the alert title before checking
        // that nothing was started.
        waitFor("Location not found", () -> alertTitle().equals(app().getString(R.string.Location_not_found)));
        assertEquals(app().getString(R.string.Location_not_found), alertTitle());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void emptyRequiredFieldShowsItsErrorAndSendsNothing() {
        RegisterActivity form = openRegistration();
        fill(form, "ann@example.org", "Via Roma 1", "");
        tap(form, R.id.registerButton);
        // Only the empty city field is marked, and the filled fields keep no error.
        assertEquals(app().getString(R.string.city_required), ((EditText) form.findViewById(R.id.cityInput)).getError().toString());
        assertNull(((EditText) form.findViewById(R.id.nameInput)).getError());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void editingTheProfileUpdatesTheServerAndGoesHome() throws Exception {
        logIn(registerUser("ann@example.org", "Ann", "Genova"));
        RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(app(), RegisterActivity.class).putExtra(app().getString(R.string.editRegisteration), "true")).setup().get();
        // In edit mode the form loads the profile from the server, so the test waits for the email
        // to arrive before editing.
        waitFor("profile", () -> text(form, R.id.emailInput).equals("ann@example.org"));
        assertEquals("Ann", text(form, R.id.nameInput));
        type(form, R.id.phoneInput, "3470000000");
        tap(form, R.id.registerButton);

        ConfirmMap confirm = follow(ConfirmMap.class);
        tap(confirm, R.id.Confirm);
        waitFor("update overlay", () -> shown(confirm, R.id.successUpdateUserOverlay));
        JSONObject user = call("/oauth/get_user?access_token=" + storedToken()).getJSONObject("user");
        assertEquals("3470000000", user.getString("phone"));
        // The edit keeps the old password: a password grant with it still returns an access token.
        assertNotNull(call("/oauth/access_token", "grant_type", "password", "username", "ann@example.org",
                "password", "secret").optString("access_token", null));

        tap(confirm, R.id.OkSuccessUpdate);
        // OK finishes the confirm map, starts home and hides the overlay.
        assertTrue(confirm.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted("home").getComponent().getClassName());
        assertFalse(shown(confirm, R.id.successUpdateUserOverlay));
    }

    @Test
    public void noReplyOrAnEmptyOneLeavesEachScreenAsItWas() throws Exception {
        // The token stays unchanged through the whole test, which the last assertion checks.
        logIn("token");
        // each task runs on the spot, so its reply is handled by the time the screen is set up
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent edit = new Intent(app(), RegisterActivity.class).putExtra(app().getString(R.string.editRegisteration), "true");
        // With the backend stopped no reply arrives, and the name field stays empty instead of the
        // form failing.
        backend.stop();
        assertEquals("", text(Robolectric.buildActivity(RegisterActivity.class, edit).setup().get(), R.id.nameInput));

        // Empty replies also leave the profile, object and trip edit forms empty.
        serveEmptyReplies();
        assertEquals("", text(Robolectric.buildActivity(RegisterActivity.class, edit).setup().get(), R.id.nameInput));
        assertEquals("", text(SendObjectTest.openForm("true"), R.id.objectNameInput));
        assertEquals("", text(OfferTripTest.openForm("true"), R.id.startAddressText));

        // no saved address: the map shows no point, and an empty reply to the registration is no success
        String[] params = new String[25];
        // Only the first twelve entries are filled, and apart from entry 14 the rest stay null.
        Arrays.fill(params, 0, 12, "Ann");
        params[14] = "register";
        ConfirmMap confirm = Robolectric.buildActivity(ConfirmMap.class, new Intent(app(), ConfirmMap.class).putExtra("params", params)).setup().get();
        assertTrue(markers(confirm).isEmpty());
        tap(confirm, R.id.Confirm);
        // Confirming with an empty reply keeps the earlier token and starts no screen.
        assertEquals("token", storedToken());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
