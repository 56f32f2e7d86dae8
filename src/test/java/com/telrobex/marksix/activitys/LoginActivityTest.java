/*
 * Exercises LoginActivity on first start, on nickname registration and on a screen turn. The
 * nickname test checks the seven-character limit, that a blank name keeps the 新用戶登錄 dialog open,
 * that a registered user goes straight to MainActivity on the next start, and that a second
 * account cannot take the same nickname. The turning test counts MainActivity starts by hand over
 * four seconds.
 */
package com.telrobex.marksix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.telrobex.marksix.Launcher;
import com.telrobex.marksix.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActivityTest {

    @Test
    public void firstStartAsksForThePrivacyPolicy() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity = Launcher.run(activity, 500);
        assertTrue(Launcher.texts(activity).contains("隱私權政策/使用條款"));
    }

    @Test
    public void newUserPicksANicknameThenGoesStraightIn() throws Exception {
        Activity activity = TestApp.signIn("token-a");
        // Eight characters, one over the limit of seven.
        TestApp.enterName(activity, "一二三四五六七八");
        assertTrue(Launcher.texts(activity).contains("上限7個字元"));
        TestApp.enterName(activity, "  ");
        assertTrue(TestApp.dialog("新用戶登錄").isShowing());
        activity = TestApp.enterName(activity, "阿明");
        assertEquals(MainActivity.class, activity.getClass());

        // A new LoginActivity, with the account still signed in, must end on MainActivity within 3
        // s.
        activity = Launcher.run(Robolectric.buildActivity(LoginActivity.class).setup().get(), 3000);
        assertEquals(MainActivity.class, activity.getClass());

        FirebaseAuth.getInstance().signOut();
        // A second token is a different user, so the nickname already taken is refused.
        activity = TestApp.signIn("token-b");
        TestApp.enterName(activity, "阿明");
        assertTrue(Launcher.texts(activity).contains("已有相同的暱稱"));
    }

    @Test
    public void screenTurnedWhileLoadingOpensTheMainScreenOnce() throws Exception {
        // The user made here is already registered, so the login screen will move on to
        // MainActivity.
        TestApp.mainScreen("token-turning", "轉一轉");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.recreate();
        int mains = 0;
        // Each of the 80 steps sleeps 50 ms of real time and idles the looper by the same amount.
        // A MainActivity start is counted, and any other started screen is built and followed in
        // its place.
        for (int t = 0; t < 4000; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(MainActivity.class.getName()))
                mains++;
            else if (next != null)
                login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        }
        // Exactly one start, so the screen from before the turn does not open MainActivity as
        // well.
        assertEquals(1, mains);
    }
}
