/*
 * Runs the Firebase messaging service and three map screens under Robolectric. Once created, the
 * service is expected to send its device token to the backend and subscribe to the global topic.
 * Each message it receives becomes a notification whose saved intent opens either the objects map
 * or the home screen with the message text. The map tests check that the saved registration
 * address appears as a single marker and that the single map's overlays open and close.
 */
package com.cyritor.cylalio.takemything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cylalio.takemything.libs.PreferenceValues;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushAndMapsTest extends AppTestCase {

    @Test
    public void startedServiceSendsItsTokenToTheServerAndSubscribes() {
        logIn(registerUser("ann@example.org", "Ann", "Genova"));
        Robolectric.buildService(FirebaseNotificationService.class).create();
        // The token reaches the server asynchronously, so the test polls the backend until one is
        // stored for this user's email.
        waitFor("device token on the server", () -> backend.deviceTokenOf("ann@example.org") != null);
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("/topics/global"));
    }

    /**
     * Always reads the notification with id 0, so every call relies on the service posting each
     * message under that id, with the latest replacing the previous one.
     */
    private static Notification receive(FirebaseNotificationService service, String body) {
        service.onMessageReceived(new RemoteMessage("backend", body));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void messagesBecomeNotificationsThatOpenTheRightScreen() {
        String bob = registerUser("bob@example.org", "Bob", "Genova");
        addTrip(bob, "44.4056 , 8.9463", "45.4642 , 9.19", "10");
        addObject(registerUser("ann@example.org", "Ann", "Genova"), "Books", "44.41 , 8.95", "10");
        logIn(bob);
        FirebaseNotificationService service = Robolectric.buildService(FirebaseNotificationService.class).create().get();

        // The body "matchTransporter" is a key. The notification shows its translated text and
        // opens the objects map instead of home.
        Notification match = receive(service, "matchTransporter");
        assertEquals(app().getString(R.string.notification_match_transporter), shadowOf(match).getContentText().toString());
        Intent open = shadowOf(match.contentIntent).getSavedIntent();
        assertEquals(ObjectsMap.class.getName(), open.getComponent().getClassName());
        ObjectsMap map = Robolectric.buildActivity(ObjectsMap.class, open).setup().get();
        // The opened map shows the one object registered near the carrier's trip.
        waitFor("objects near the trip", () -> markers(map).size() == 1);

        // Any other body is shown as it is and opens home with the text in the
        // fromNotificationMessage extra.
        Notification other = receive(service, "Your parcel has arrived");
        assertEquals("Your parcel has arrived", shadowOf(other).getContentText().toString());
        Intent home = shadowOf(other.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Your parcel has arrived", home.getStringExtra("fromNotificationMessage"));
        // a second message before the first is tapped: its notification opens with its own text
        Intent next = shadowOf(receive(service, "Your parcel is on its way").contentIntent).getSavedIntent();
        assertEquals("Your parcel is on its way", next.getStringExtra("fromNotificationMessage"));
    }

    @Test
    public void registerMapShowsTheSavedAddress() {
        // The coordinates are saved as strings inside a coordinates object, the shape the map
        // reads to place its marker.
        new PreferenceValues(app()).setRegisterAddress("{\"coordinates\":{\"lat\":\"44.4056\",\"lon\":\"8.9463\"}}");
        RegisterMap map = Robolectric.buildActivity(RegisterMap.class).setup().get();
        assertEquals(1, markers(map).size());
        assertEquals("location", markers(map).get(0).getText().toString());
    }

    @Test
    public void singleMapOverlaysOpenAndClose() {
        SingleMap map = Robolectric.buildActivity(SingleMap.class).setup().get();
        // The request overlay is open as soon as the map is set up, and OK closes it.
        assertTrue(shown(map, R.id.transportRequestOverlay));
        tap(map, R.id.OKButton);
        assertFalse(shown(map, R.id.transportRequestOverlay));
        tap(map, R.id.showDetailsButton);
        assertTrue(shown(map, R.id.transporterDetailsOverlay));
        tap(map, R.id.finalConfirmTransporter);
        assertFalse(shown(map, R.id.transporterDetailsOverlay));
    }
}
