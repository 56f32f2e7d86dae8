/*
 * Walks a user from the main screen through the profile's 免費銀兩 entry into GetRewardActivity. It
 * then takes the reward with ＿獲得 and checks that the reward screen finishes and the main screen's
 * ＿銀兩 counter moves from 0 to 50.
 */
package com.telrobex.marksix.activitys;

import android.app.Activity;

import com.telrobex.marksix.Launcher;
import com.telrobex.marksix.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GetRewardActivityTest {

    @Test
    public void freeMoneyAfterARewardedAd() throws Exception {
        Activity main = TestApp.mainScreen("token-reward", "阿獎");
        assertTrue(Launcher.texts(main).contains("＿銀兩:0"));
        Launcher.click(main, "個人檔案");
        Launcher.run(main, 600);
        Launcher.click(main, "免費銀兩");
        // The value of Launcher.run is the screen now in front, which must be the one opened by
        // the 免費銀兩 tap.
        Activity reward = Launcher.run(main, 600);
        assertEquals(GetRewardActivity.class, reward.getClass());
        Launcher.click(reward, "＿獲得");
        Launcher.run(reward, 1000);
        assertTrue(reward.isFinishing());
        // The counter is read from main, the screen underneath, so the reward has to reach it
        // after the reward screen closes.
        assertTrue(Launcher.texts(main).contains("＿銀兩:50"));
    }
}
