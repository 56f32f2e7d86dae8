/*
 * Carries each unlock through the UI with chains of taps. A user who took the welcome mail's gifts
 * pays for every unlock, and the balances are read after each step. A fresh user is refused every
 * unlock and the hidden numbers stay hidden. Each private helper taps an unlock button and then
 * the 確定 confirmation. board() first has the board tool calculate a six-number board.
 */
package com.telrobex.marksix.fragments;

import android.app.Activity;

import com.telrobex.marksix.Launcher;
import com.telrobex.marksix.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static com.telrobex.marksix.fragments.UserProfileTest.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Unlocking a user's prediction, the hot numbers, a god's numbers and the next board. The hot
 * numbers show once five users have predicted (the seed has four), so each user here predicts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnlockTest {

    @Test
    public void unlocksWithTheWelcomeGifts() throws Exception {
        Activity activity = UserProfileTest.openMail(UserProfileTest.profile(TestApp.mainScreen("token-unlock", "解鎖人")));
        activity = PredictTest.predict(tap(activity, "民間傳說"), "09");
        // 25 must be hidden before the unlock and shown after it, which is how the test tells
        // whether the prediction was unlocked.
        assertFalse(Launcher.texts(activity).contains("25"));
        List<String> texts = Launcher.texts(unlockPrediction(activity));
        assertTrue(texts.toString(), texts.contains("25") && texts.contains("＿銀兩:140"));

        activity = tap(activity, "水鏡仙人");
        assertFalse(UserProfileTest.texts("＿水鏡仙人").contains("11"));
        activity = unlockHotNumbers(activity);
        assertTrue(UserProfileTest.texts("＿水鏡仙人").contains("11") && Launcher.texts(activity).contains("＿指路券:10"));
        // Cancels the dialog the hot numbers showed in before the next tool is opened.
        TestApp.dialog("＿水鏡仙人").cancel();

        activity = tap(tap(activity, "仙人指路"), "財神");
        assertFalse(Launcher.texts(activity).contains("41"));
        texts = Launcher.texts(unlockGod(activity));
        // The shown tickets fall from 10 to 9 across this unlock.
        assertTrue(texts.toString(), texts.contains("41") && texts.contains("＿指路券:9"));

        activity = unlockBoard(board(activity));
        // The shown silver falls from 140 after the prediction unlock to 110 here.
        assertTrue(Launcher.texts(activity).contains("＿銀兩:110"));
        // Tapping unlock again once the next board is unlocked reports that it is already
        // unlocked.
        assertTrue(Launcher.texts(tap(activity, "解鎖下期")).contains("下期已解鎖"));
    }

    @Test
    public void refusedWithoutMoneyOrPoints() throws Exception {
        // This user never opened the welcome mail, so it holds neither the silver nor the tickets
        // the unlocks cost.
        Activity activity = TestApp.mainScreen("token-broke", "窮光蛋");
        assertTrue(Launcher.texts(unlockPrediction(activity)).contains("您的銀兩不夠"));
        // 確定 closes the refusal, and the prediction must still be hidden.
        assertFalse(Launcher.texts(tap(activity, "確定")).contains("25"));

        activity = unlockBoard(board(activity));
        assertTrue(Launcher.texts(activity).contains("您的銀兩不夠"));

        // Predicting first gives the hot numbers their fifth predictor. The refusal that follows
        // can then only come from the missing tickets.
        activity = PredictTest.predict(tap(tap(activity, "確定"), "民間傳說"), "09");
        activity = unlockHotNumbers(tap(activity, "水鏡仙人"));
        assertTrue(Launcher.texts(activity).contains("您的指路券不夠"));
        assertFalse(UserProfileTest.texts("＿水鏡仙人").contains("11"));
        TestApp.dialog("＿水鏡仙人").cancel();

        activity = unlockGod(tap(tap(activity, "仙人指路"), "財神"));
        assertTrue(Launcher.texts(activity).contains("您的指路券不夠"));
        assertFalse(Launcher.texts(tap(activity, "確定")).contains("41"));
    }

    private static Activity unlockPrediction(Activity activity) throws Exception {
        return tap(tap(activity, "＿解鎖號碼"), "確定");
    }

    private static Activity unlockHotNumbers(Activity activity) throws Exception {
        return tap(tap(activity, "請水鏡仙人顯靈＿"), "確定");
    }

    private static Activity unlockGod(Activity activity) throws Exception {
        return tap(tap(activity, "求指路"), "確定");
    }

    /** The board tool with a board of six numbers a draw calculated. */
    private static Activity board(Activity activity) throws Exception {
        activity = tap(tap(tap(activity, "版路神算"), "開始算牌"), "6碼");
        // Waits 2000 ms for the board to be calculated before confirming it.
        return tap(Launcher.run(tap(activity, "確認"), 2000), "確定");
    }

    private static Activity unlockBoard(Activity activity) throws Exception {
        return tap(tap(activity, "解鎖下期"), "確定");
    }
}
