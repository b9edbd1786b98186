package com.cyritor.cylalio.takemything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ResetPasswordTest extends AppTestCase {

    private static String message(Activity activity, int overlay) {
        View view = activity.findViewById(overlay);
        return ((TextView) view.findViewById(R.id.messageTextView)).getText().toString();
    }

    @Test
    public void knownEmailSucceedsUnknownOrEmptyFails() {
        registerUser("ann@example.org", "Ann", "Genova");
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();

        tap(reset, R.id.resetPasswordButton);
        assertTrue(shown(reset, R.id.failureOverlay));
        assertEquals(reset.getString(R.string.enter_email), message(reset, R.id.failureOverlay));

        type(reset, R.id.emailTextInput, "nobody@example.org");
        tap(reset, R.id.resetPasswordButton);
        waitFor("refusal", () -> message(reset, R.id.failureOverlay).equals(reset.getString(R.string.reset_password_failure)));

        type(reset, R.id.emailTextInput, "ann@example.org");
        tap(reset, R.id.resetPasswordButton);
        waitFor("success", () -> shown(reset, R.id.successOverlay));
        assertFalse(shown(reset, R.id.failureOverlay));
        assertEquals(reset.getString(R.string.reset_password_success), message(reset, R.id.successOverlay));
    }

    @Test
    public void replyAfterTheScreenIsGoneIsDropped() {
        registerUser("ann@example.org", "Ann", "Genova");
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<ResetPasswordActivity> screen = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
        type(screen.get(), R.id.emailTextInput, "ann@example.org");
        tap(screen.get(), R.id.resetPasswordButton);
        View success = screen.get().findViewById(R.id.successOverlay);
        screen.pause().stop().destroy();
        // the request runs now, and its reply reaches the main thread after the screen is gone
        held.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, success.getVisibility());
    }
}
