/*
 * Static helpers that build view backgrounds and touch feedback. The getStrokeBackground overloads
 * all end in the six-argument version, which converts dp to pixels and makes a rounded, stroked,
 * three-stop vertical gradient; setStrokeBackground applies the result to a view. The click
 * helpers use either StateListDrawables keyed on the pressed state or a touch listener that dims
 * the view's alpha. getProgressDrawable returns an already running spinner, which AvatarUtil uses
 * as a placeholder.
 */
package com.telrobex.marksix.fitClass;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

public class BackgroundEffect {

    public static GradientDrawable getStrokeBackground(Context context, float dp, int width, int strokeColor, int centerColor, int endColor) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The pixel radius is cast to int before it is stored as a float, so fractions are
        // dropped. For example, 4 dp at density 2.625 gives 10.5 px, which becomes 10.
        float radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, metrics);
        int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                width, metrics);
        // The stops run end, center, end from top to bottom, so centerColor sits at the middle.
        // Passing the same value for both gives a flat fill.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{endColor, centerColor, endColor});
        gd.setCornerRadius(radius);
        gd.setStroke(strokeWidth, strokeColor);

        return gd;
    }

    public static GradientDrawable getStrokeBackground(Context context, int centerColor, int endColor){
        // A radius of 0 and a stroke width of 0 mean square corners with no visible stroke; the
        // int zeros widen to fit the float-radius overload.
        return getStrokeBackground(context, 0, 0, 0, centerColor, endColor);
    }

    /**
     * The stroke width, like the radius, is in dp.
     */
    public static GradientDrawable getStrokeBackground(Context context, int dp, int width, int strokeColor, int bodyColor){
        return getStrokeBackground(context, dp, width, strokeColor, bodyColor, bodyColor);
    }

    public static GradientDrawable getStrokeBackground(Context context, float dp, int width, int strokeColor, int bodyColor){
        return getStrokeBackground(context, dp, width, strokeColor, bodyColor, bodyColor);
    }

    public static void setStrokeBackground(View v, int dp, int width, int strokeColor, int centerColor, int endColor) {
        GradientDrawable drawable = getStrokeBackground(v.getContext(), dp, width, strokeColor, centerColor, endColor);
        v.setBackground(drawable);
    }

    public static void setStrokeBackground(View v, int dp, int width, int strokeColor, int bodyColor){
        setStrokeBackground(v, dp, width, strokeColor, bodyColor, bodyColor);
    }

    public static void setClickColorEffect(final View v, int normalColor, int pressColor) {
        StateListDrawable drawable = new StateListDrawable();
        GradientDrawable normal = new GradientDrawable();
        GradientDrawable press = new GradientDrawable();

        // A StateListDrawable uses the first state set that matches, so the pressed entry must
        // come before the not-pressed one.
        drawable.addState(new int[]{android.R.attr.state_pressed}, press);
        drawable.addState(new int[]{-android.R.attr.state_pressed}, normal);
        // The colors are set after addState, and they still take effect because the state list
        // holds these same GradientDrawable objects.
        press.setColor(pressColor);
        normal.setColor(normalColor);
        v.setBackground(drawable);
    }

    public static void setClickBackground(View v, int normalBG, int pressBG){
        setClickBackground(v,
                v.getResources().getDrawable(normalBG),
                v.getResources().getDrawable(pressBG));
    }

    public static void setClickBackground(View v, Drawable normalBG, Drawable pressBG) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressBG);
        drawable.addState(new int[]{-android.R.attr.state_pressed}, normalBG);
        v.setBackground(drawable);
    }

    public static CircularProgressDrawable getProgressDrawable(Context context, int color) {
        final CircularProgressDrawable drawable = new CircularProgressDrawable(context);
        drawable.setStyle(CircularProgressDrawable.DEFAULT);
        drawable.setColorSchemeColors(color);
        // The drawable starts animating now, so it spins as soon as it is shown, with no further
        // call needed.
        drawable.start();

        return drawable;
    }

    public static void setClickAlpha(final View view) {
        setClickAlpha(view, 0.65f);
    }

    public static void setClickAlpha(final View view, final float alpha){
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Alpha drops on ACTION_DOWN and returns to 1 on UP or CANCEL. A finger that
                // slides off without lifting keeps the view dimmed until one of those arrives.
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    view.setAlpha(alpha);
                }else if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL){
                    view.setAlpha(1);
                }
                // Returning false leaves the event unconsumed, so the view's click handling still
                // runs after the alpha change.
                return false;
            }
        });
    }

    public static void cancelClickAlpha(View view) {
        // Clearing the touch listener removes the alpha effect along with any other touch listener
        // set on the view.
        view.setOnTouchListener(null);
    }
}
