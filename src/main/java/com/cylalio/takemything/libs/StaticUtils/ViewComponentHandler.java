package com.cylalio.takemything.libs.StaticUtils;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewComponentHandler {
    /**
     * Greys out the menu entry of the screen the user is already on and drops its click
     * listeners, so tapping it does nothing.
     */
    public static void disableMenuOptionItem(Activity activity, TextView text, ImageView image) {
        text.setOnClickListener(null);
        image.setOnClickListener(null);
        text.setEnabled(false);
        image.setEnabled(false);
        text.setAlpha(0.4f);
        image.setAlpha(0.4f);
    }
}
