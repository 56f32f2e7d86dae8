/*
 * Loads font files from the assets fonts/ folder and keeps each Typeface in a static table keyed
 * by file name, so later requests for the same name reuse the first load.
 */
package com.telrobex.marksix.fitClass;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class TypefaceProvider {
    private static Hashtable<String, Typeface> fontCache = new Hashtable<>();

    public static final String consolas = "consolas.ttf";

    public static Typeface getTypeface(Context c, String fontName) {
        Typeface tf = fontCache.get(fontName);
        try {
            if(tf == null) {
                tf = Typeface.createFromAsset(c.getAssets(), "fonts/" + fontName);
                fontCache.put(fontName, tf);
            }
        }
        catch (Exception e) {
            // A failed load returns Typeface.DEFAULT without caching it, so the next call for that
            // name tries the asset again.
            tf = Typeface.DEFAULT;
            Log.d("error", "TypefaceProvider.getTypeface() : " + e.getMessage());
        }
        return tf;
    }
}
