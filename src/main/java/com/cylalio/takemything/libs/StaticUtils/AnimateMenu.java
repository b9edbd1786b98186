/*
 * Slides bottom-anchored RelativeLayout menus down or up with the bottom_down and bottom_up
 * animations while setting their visibility. The two-layout overloads swap a left layout against
 * the right one being animated.
 */
package com.cylalio.takemything.libs.StaticUtils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.cyritor.sunshi.takemything.R;

public class AnimateMenu {
    public static void bottomUpToDown(Context context, RelativeLayout layout){
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_down); // Menu go down
        layout.startAnimation(animation);
        layout.setVisibility(View.GONE);
    }

    public static void bottomDownToUp(Context context, RelativeLayout layout){
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_up); // Menu go up
        layout.startAnimation(animation);
        layout.setVisibility(View.VISIBLE);
        layout.setAlpha(0.0f);
        // The view starts fully transparent and fades to opaque while it slides up.
        layout.animate().alpha(1.0f);
    }

    /**
     * The left layout is made visible as the right one slides away; the other overload hides the
     * left after the right slides up.
     */
    public static void bottomUpToDown(Context context, RelativeLayout leftLayout, RelativeLayout rightLayout){
        leftLayout.setVisibility(View.VISIBLE);
        bottomUpToDown(context, rightLayout);
    }

    public static void bottomDownToUp(Context context, RelativeLayout leftLayout, RelativeLayout rightLayout){
        bottomDownToUp(context, rightLayout);
        leftLayout.setVisibility(View.GONE);
    }
}
