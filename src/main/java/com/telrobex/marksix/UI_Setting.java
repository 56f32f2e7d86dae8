package com.telrobex.marksix;

import android.view.View;
import android.view.Window;

public class UI_Setting {

    /**
     * Hides the navigation and status bars in sticky immersive mode: a swipe from the edge shows
     * them for a moment.
     */
    public static void hideBottomUIMenu(Window window) {
        if (window == null) {
            return;
        }
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
