/*
 * main runs the start test through JUnitCore, so the app starts inside Robolectric's sandbox. run
 * is the clock the tests share: it advances real time and the main looper together, and it swaps
 * in each activity the app starts. texts, find and collect walk visible views depth-first. click
 * searches dialogs before the activity window, and screenshot draws the window and its dialogs
 * into one PNG.
 */
package com.telrobex.marksix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telrobex.marksix.activitys.LoginActivity;
import com.telrobex.marksix.server.DrawServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the launcher activity, LoginActivity, in Robolectric (the app's host) with the
 * draw-result stand-in server on, lets the main looper run, follows the activities it starts,
 * prints what the screen shows and writes target/screenshot.png. Its helpers serve the tests too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        // The exit code is 0 only when the start test passed.
        System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        DrawServer.start();
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Defaults to 8 seconds. Long.getLong gives 8 when the start.seconds system property is
        // absent or not a number.
        activity = run(activity, Long.getLong("start.seconds", 8) * 1000);
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : texts(activity))
            System.out.println(text);
        // The path is relative to the working directory.
        screenshot(activity, new File("target/screenshot.png"));
    }

    /** Lets the main looper and the app's threads run for ms, then starts what the app started. */
    public static Activity run(Activity activity, long ms) throws InterruptedException {
        // Steps in 50 ms increments, so ms = 600 gives 12 steps. A ms of 0 or less runs no step
        // and returns the given activity unchanged.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // getNextStartedActivity removes the intent it returns, so each start is followed
            // once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only explicit intents for this app's package are followed. Implicit intents, which
            // have a null component, and other apps' intents are dropped without failing.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                try {
                    // Building with the intent lets the new activity read its extras. The previous
                    // activity is left as it is, and later steps watch only the new one.
                    activity = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                            .setup().get();
                } catch (ClassNotFoundException e) {
                    // A component naming a class missing from the classpath makes the run fail.
                    throw new IllegalStateException(e);
                }
            }
        }
        // Returns the last activity started, or the given one if none was.
        return activity;
    }

    /** The texts shown: the activity's window, then each open dialog, then the latest toast. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        // getShownDialogs can include dialogs already dismissed, so isShowing filters them out
        // here and in click and screenshot.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing())
                collect(dialog.getWindow().getDecorView(), texts);
        Toast toast = ShadowToast.getLatestToast();
        // A toast with no view, such as one with getView null, adds no text.
        if (toast != null && toast.getView() != null)
            collect(toast.getView(), texts);
        return texts;
    }

    /** Clicks the shown view whose text is text (or its clickable parent), as a tap would. */
    public static void click(Activity activity, String text) {
        List<View> roots = new ArrayList<>();
        // Each showing dialog is inserted at the front, so the last one shown is searched first
        // and every dialog is searched before the activity window, as a tap hits the top window.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing())
                roots.add(0, dialog.getWindow().getDecorView());
        roots.add(activity.getWindow().getDecorView());
        for (View root : roots) {
            View view = find(root, text);
            // Climbs from the matched TextView to the nearest clickable ancestor. If none is
            // clickable, the climb stops at the root, whose parent is not a View, and the root
            // gets performClick.
            while (view != null && !view.isClickable() && view.getParent() instanceof View)
                view = (View) view.getParent();
            if (view != null) {
                view.performClick();
                return;
            }
        }
        // Lists everything shown, to make a wrong label easy to see.
        throw new AssertionError("no view shows " + text + " in " + texts(activity));
    }

    /** The shown TextView under view whose text is text. */
    public static View find(View view, String text) {
        // An invisible or gone view hides its whole subtree, so the walk skips it.
        if (view.getVisibility() != View.VISIBLE)
            return null;
        // Needs an exact full-text match. The first match in depth-first, child-index order wins,
        // and Buttons and EditTexts count because they are TextViews.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Appends the non-empty text of each visible TextView in depth-first, child-index order,
     * skipping hidden subtrees.
     */
    public static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Draws the activity's window with its open dialogs centred on top. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Math.max(1, ...) guards against createBitmap throwing on a zero width or height, as for
        // a window that has not been laid out yet.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing())
                continue;
            View view = dialog.getWindow().getDecorView();
            canvas.save();
            // Centres each dialog on the window: a 1080x1920 root with a 900x600 dialog translates
            // by (90, 660). save and restore make each dialog start again from the origin.
            canvas.translate((root.getWidth() - view.getWidth()) / 2f, (root.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        // Creates the target directory when it is missing.
        file.getParentFile().mkdirs();
        // try-with-resources closes the file even when compress fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath());
    }
}
