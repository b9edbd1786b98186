package com.cyritor.cylalio.takemything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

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
}
