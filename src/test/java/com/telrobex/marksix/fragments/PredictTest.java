/*
 * Tests the prediction pages on a tall screen. One test posts 03 and 06 for the next draw, sees
 * ＿銀兩 at 50, and finds the user in the ＿水鏡仙人 dialog and under 我的報號. The other makes the database
 * refuse any write to event/reportEvent and checks that a report shows the failure message, not
 * the success one. predict posts numbers through 下期報號.
 */
package com.telrobex.marksix.fragments;

import android.app.Activity;

import com.google.firebase.database.FirebaseDatabase;
import com.telrobex.marksix.Launcher;
import com.telrobex.marksix.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;

import static com.telrobex.marksix.fragments.UserProfileTest.tap;
import static org.junit.Assert.assertTrue;

/** On a tall phone, so that the hot numbers' dialog lists all the users it has. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class PredictTest {

    @Test
    public void postedPredictionShowsInMyPredictionsAndHotNumbers() throws Exception {
        Activity activity = predict(TestApp.mainScreen("token-predict", "報號人"), "03", "06");
        assertTrue(Launcher.texts(activity).toString(), Launcher.texts(activity).contains("＿銀兩:50"));

        activity = tap(activity, "水鏡仙人");
        List<String> hot = UserProfileTest.texts("＿水鏡仙人");
        assertTrue(hot.toString(), hot.contains("報號人") && !hot.contains("目前水鏡仙人沒有號碼可顯示"));
        TestApp.dialog("＿水鏡仙人").cancel();

        List<String> mine = Launcher.texts(tap(activity, "我的報號"));
        assertTrue(mine.toString(), mine.contains("報號人") && mine.contains("03") && mine.contains("06"));
    }

    /** A report the database refuses is not confirmed. */
    @Test
    public void refusedReportIsNotConfirmed() throws Exception {
        Activity activity = TestApp.mainScreen("token-report", "檢舉人");
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // The database's current rule is read by reflection from its tree field, so it can be
        // wrapped now and put back later.
        Field tree = FirebaseDatabase.class.getDeclaredField("tree");
        Field rule = tree.getType().getDeclaredField("rule");
        tree.setAccessible(true);
        rule.setAccessible(true);
        FirebaseDatabase.Rule rules = (FirebaseDatabase.Rule) rule.get(tree.get(database));
        String reports = "event/reportEvent";
        // As the database's rules would refuse a report of a user without the right to write it.
        database.setRule((data, newData) -> Objects.equals(data.child(reports).getValue(), newData.child(reports).getValue())
                ? rules.check(data, newData) : "Permission denied");
        try {
            activity = tap(tap(tap(activity, "＿檢舉"), "色情訊息"), "確定");
        } finally {
            // Restored in finally, so later tests can write reports even if the taps fail.
            database.setRule(rules);
        }
        List<String> texts = Launcher.texts(activity);
        // The failure text must show and the success text must not.
        assertTrue(texts.toString(), texts.contains("檢舉失敗,請稍後再試") && !texts.contains("檢舉成功\n謝謝您的回報\n我們會儘速處理"));
    }

    /** From the predictions page, posts these numbers for the next draw. */
    public static Activity predict(Activity activity, String... numbers) throws Exception {
        activity = tap(activity, "下期報號");
        // Each number is tapped without waiting; the screen settles only in the 確認 and 確定 taps.
        for (String number : numbers)
            Launcher.click(activity, number);
        return tap(tap(activity, "確認"), "確定");
    }
}
