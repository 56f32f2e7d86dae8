/*
 * Checks that the 資訊 page shows the latest draw as one run of texts: a heading with the newest
 * date, then the numbers in two digits, with a + before the seventh.
 */
package com.telrobex.marksix.fragments;

import android.app.Activity;

import com.telrobex.marksix.Launcher;
import com.telrobex.marksix.TestApp;
import com.telrobex.marksix.singletonClass.MarkSix_Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.telrobex.marksix.fragments.UserProfileTest.tap;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoTest {

    @Test
    public void infoShowsTheLatestDraw() throws Exception {
        Activity main = TestApp.mainScreen("token-info", "看資訊");
        TestApp.awaitDraws();
        List<String> expected = new ArrayList<>(Collections.singletonList("上期開獎結果 " + MarkSix_Data.get().getDateList().get(0)));
        for (int n : MarkSix_Data.get().getNumList().get(0))
            expected.add(String.format("%02d", n));
        // Index 7 comes after the heading and six numbers; for example, the heading, 01 to 06,
        // then +, then 07.
        expected.add(7, "+");
        List<String> texts = Launcher.texts(tap(main, "資訊"));
        // indexOfSubList needs these texts side by side and in this order.
        assertTrue(expected + " in " + texts, Collections.indexOfSubList(texts, expected) >= 0);
    }
}
