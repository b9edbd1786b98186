/*
 * Checks, under Robolectric, where the home and login screens send the user and what they leave in
 * preferences. When no one is logged in, both home buttons lead to login, and the chosen action is
 * saved as the intention. A later successful login reads that intention to pick the form. A
 * refused login stores no token and starts nothing. The last test follows a trip the server
 * refuses through the confirm map to the failure screen and back to the trip form.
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

import com.cylalio.takemything.libs.PreferenceValues;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeAndLoginTest extends AppTestCase {

    @Test
    public void homeSendsLoggedOutUserToLoginAndStoresTheIntention() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No logIn call comes before this, so the tap is expected to go to login rather than to a
        // form.
        tap(home, R.id.transportButton);
        assertEquals(LoginActivity.class.getName(), nextStarted("login").getComponent().getClassName());
        assertEquals("transport", new PreferenceValues(app()).getIntention());

        // The same screen is reused, so this tap must overwrite the stored intention with "insert"
        // rather than keep "transport".
        tap(home, R.id.insertButton);
        assertEquals(LoginActivity.class.getName(), nextStarted("login").getComponent().getClassName());
        assertEquals("insert", new PreferenceValues(app()).getIntention());
    }

    @Test
    public void homeOpensTheFormsForLoggedInUser() {
        logIn("some-token");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(home, R.id.insertButton);
        Intent insert = nextStarted("insert form");
        assertEquals(InsertActivity.class.getName(), insert.getComponent().getClassName());
        // The edit extra travels as the string "false", not a boolean, and marks a new item rather
        // than an edit.
        assertEquals("false", insert.getStringExtra(app().getString(R.string.editObject)));

        tap(home, R.id.transportButton);
        Intent transport = nextStarted("trip form");
        assertEquals(TransportActivity.class.getName(), transport.getComponent().getClassName());
        assertEquals("false", transport.getStringExtra(app().getString(R.string.editTransport)));
    }

    @Test
    public void homeShowsAPushedMessage() {
        // The message arrives only as an intent extra, so building the activity with this intent
        // is enough for the text view to show it.
        Intent intent = new Intent(app(), MainActivity.class).putExtra("fromNotificationMessage", "Your parcel is on its way");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(shown(home, R.id.notificationMessageText));
        assertEquals("Your parcel is on its way", text(home, R.id.notificationMessageText));
    }

    @Test
    public void loginWithRightPasswordOpensTheFormOfTheIntention() {
        registerUser("ann@example.org", "Ann", "Genova");
        // The intention is set directly, as the home screen would set it, so login must open the
        // trip form without passing through home.
        new PreferenceValues(app()).setIntention("transport");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.emailTextInput, "ann@example.org");
        type(login, R.id.passwordInput, "secret");
        tap(login, R.id.loginButton);

        follow(TransportActivity.class);
        // Beyond being non-empty, the stored token must be one the server accepts: looking up the
        // user with it returns the registered name.
        assertFalse(storedToken().isEmpty());
        assertEquals("Ann", call("/oauth/get_user?access_token=" + storedToken()).optJSONObject("user").optString("name"));
    }

    @Test
    public void refusedOrEmptyLoginStoresNothing() {
        registerUser("ann@example.org", "Ann", "Genova");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.loginButton);
        assertNotNull(((EditText) login.findViewById(R.id.emailTextInput)).getError());
        assertNotNull(((EditText) login.findViewById(R.id.passwordInput)).getError());

        type(login, R.id.emailTextInput, "ann@example.org");
        type(login, R.id.passwordInput, "wrong");
        tap(login, R.id.loginButton);
        // The refusal comes back asynchronously, so the test waits for the login_failed toast
        // before checking that no token or activity followed.
        waitFor("refusal", () -> app().getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", storedToken());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void refusedTripOpensFailTransportWhichLeadsBackToTheForm() {
        // With a token the server does not accept, the confirmed trip ends in failure rather than
        // success.
        logIn("not-a-valid-token");
        TransportActivity form = Robolectric.buildActivity(TransportActivity.class,
                new Intent(app(), TransportActivity.class).putExtra(app().getString(R.string.editTransport), "false")).setup().get();
        type(form, R.id.startAddressText, "Genova");
        type(form, R.id.destinationAddressText, "Milano");
        tap(form, R.id.insertTransportButton);
        ConfirmMap confirm = follow(ConfirmMap.class);
        tap(confirm, R.id.Confirm);

        Intent failed = nextStarted("FailTransport");
        assertEquals(FailTransport.class.getName(), failed.getComponent().getClassName());
        // The failure screen gets the outcome as the string extra "status", with value "false".
        assertEquals("false", failed.getStringExtra("status"));
        FailTransport fail = Robolectric.buildActivity(FailTransport.class, failed).setup().get();
        assertEquals(app().getString(R.string.transport_failed), text(fail, R.id.failTransportText));
        tap(fail, R.id.backToTransportButton);
        assertEquals(TransportActivity.class.getName(), nextStarted("trip form").getComponent().getClassName());
    }
}
