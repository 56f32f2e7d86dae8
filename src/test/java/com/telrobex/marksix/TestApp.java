package com.telrobex.marksix;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.telrobex.marksix.activitys.LoginActivity;
import com.telrobex.marksix.activitys.MainActivity;
import com.telrobex.marksix.dialogs.BaseDialog;
import com.telrobex.marksix.server.DrawServer;
import com.telrobex.marksix.singletonClass.MarkSix_Data;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the app from its start, as a user goes through it. */
public class TestApp {

    /** Signs in with token and starts the app, agreeing to the privacy policy when asked. */
    public static Activity signIn(String token) throws Exception {
        DrawServer.start();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null));
        Activity activity = Launcher.run(Robolectric.buildActivity(LoginActivity.class).setup().get(), 300);
        if (Launcher.texts(activity).contains("隱私權政策/使用條款"))
            Launcher.click(activity, "＿同意");
        return Launcher.run(activity, 2500);
    }

    /** A new user named name on the main screen. */
    public static Activity mainScreen(String token, String name) throws Exception {
        Activity activity = enterName(signIn(token), name);
        assertEquals(MainActivity.class, activity.getClass());
        return activity;
    }

    /** Types name into the new-user dialog and confirms it. */
    public static Activity enterName(Activity activity, String name) throws Exception {
        dialog("新用戶登錄").getEditText().setText(name);
        Launcher.click(activity, "確定");
        return Launcher.run(activity, 1500);
    }

    /** Lets the app's threads and the main looper run until MarkSix_Data's parse has ended. */
    public static void awaitDraws() throws InterruptedException {
        for (int i = 0; i < 400 && MarkSix_Data.get().isLoadingStatus(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertFalse(MarkSix_Data.get().isLoadingStatus());
    }

    /** The list that the main screen's current page shows first. */
    public static RecyclerView pageList(Activity main) {
        return (RecyclerView) ((ViewGroup) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.mainActivity_frameLayout).getView()).getChildAt(0);
    }

    /** The shown dialog titled title. */
    public static BaseDialog dialog(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog instanceof BaseDialog && title.equals(String.valueOf(((BaseDialog) dialog).getTitle())))
                return (BaseDialog) dialog;
        throw new AssertionError("no dialog " + title);
    }
}
