/*
 * Opens the settings page for a fresh user and shares the app three times, once for each answer
 * the Facebook share screen can get. Each round builds the share activity from the intent the main
 * screen started and hands it a fbconnect URL. It then checks that the share screen finishes and
 * that the main screen shows the matching message.
 */
package com.telrobex.marksix.fragments;

import android.app.Activity;

import com.telrobex.marksix.Launcher;
import com.telrobex.marksix.TestApp;
import com.telrobex.marksix.activitys.FacebookShareActivity;
import com.telrobex.marksix.activitys.SignInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
public class SettingFragmentTest {

    @Test
    public void shareTheAppOnFacebookAnsweredByTheService() throws Exception {
        Activity main = UserProfileTest.tap(TestApp.mainScreen("token-share", "分享"), "設定");
        // Each pair is the redirect URL given to the share screen and a text the main screen must
        // show afterwards. The third URL has the success form but carries an error code, and it
        // must still give the error text.
        String[][] answers = {{"fbconnect://success?post_id=10001_20002", "分享成功"}, {"fbconnect://cancel", "取消分享"},
                {"fbconnect://success?error_code=190&error_message=Session+expired", "錯誤"}};
        for (String[] answer : answers) {
            Launcher.click(main, "＿ 分享APP");
            // The share screen is built from the intent clicking the entry started, so each round
            // needs that click first.
            Activity share = Robolectric.buildActivity(FacebookShareActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            SignInTest.answerFacebook(share, answer[0]);
            assertTrue(share.isFinishing());
            // The 600 ms run lets the main screen react to the finished share screen before its
            // texts are read.
            assertTrue(Launcher.texts(Launcher.run(main, 600)).contains(answer[1]));
        }
    }
}
