package com.cyritor.cylalio.takemything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app the way Android does: the manifest's launcher activity, then the screen it
 * reaches, whose text is printed (the README's start command runs this test).
 */
public class StartTest extends AppTestCase {

    @Test
    public void launcherSplashOpensHomeAfterHalfASecond() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(Splashscreen.class.getName(), launch.getComponent().getClassName());

        long start = System.currentTimeMillis();
        Activity splash = Robolectric.buildActivity(Splashscreen.class, launch).setup().get();
        MainActivity home = follow(MainActivity.class);
        assertTrue(System.currentTimeMillis() - start >= 500);
        assertTrue(splash.isFinishing());

        StringBuilder screen = new StringBuilder();
        collectText(home.getWindow().getDecorView(), screen);
        System.out.println("Screen reached: " + home.getClass().getSimpleName() + "\n" + screen);
        assertTrue(screen.toString().contains(home.getString(R.string.send_object)));
        assertTrue(screen.toString().contains(home.getString(R.string.carry_objects)));
    }

    private static void collectText(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append("  [").append(((TextView) view).getText()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
