/*
 * Runs a new user through the profile, verifies a phone number there, then opens the live draw
 * screen from it. The user posts a chat line there and expects to see it shown.
 */
package com.telrobex.marksix.activitys;

import android.app.Activity;

import com.telrobex.marksix.Launcher;
import com.telrobex.marksix.TestApp;
import com.telrobex.marksix.fragments.UserProfileTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.telrobex.marksix.fragments.UserProfileTest.tap;
import static org.junit.Assert.assertTrue;

/** The chat beside the live draw video (LiveActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatRoomTest {

    @Test
    public void postAndReadAChatLine() throws Exception {
        Activity main = UserProfileTest.profile(TestApp.mainScreen("token-chat", "聊天人"));
        Activity live = tap(UserProfileTest.verifyPhone(main, "61230003"), "開獎直播");
        live = tap(live, "發言");
        UserProfileTest.type(live, "說些什麼...", "大家好");
        live = tap(live, "確定");
        // A chat line shows as the poster's name and the message joined by a newline. The failure
        // message prints every text shown.
        assertTrue(Launcher.texts(live).toString(), Launcher.texts(live).contains("聊天人\n大家好"));
    }
}
