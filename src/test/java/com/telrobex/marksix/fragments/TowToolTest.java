/*
 * Checks the self-chosen tow tool against a result worked out again from the draw history.
 * Confirming with no pick must prompt for a number. The test then picks 05 and confirms, and reads
 * the first row of the page list. That row is compared with numbers derived from the adapter's
 * private selectedNum pairs and the draws held by MarkSix_Data.
 */
package com.telrobex.marksix.fragments;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.Launcher;
import com.telrobex.marksix.TestApp;
import com.telrobex.marksix.adapter.TowRvAdp;
import com.telrobex.marksix.singletonClass.MarkSix_Data;
import com.telrobex.marksix.viewHolder.ViewHolder_NumList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.telrobex.marksix.fragments.UserProfileTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TowToolTest {

    /** The next draw's row holds the numbers common to the draws after each older match of the random picks. */
    @Test
    public void towToAPickedNumberShowsWhatTheHistoryGives() throws Exception {
        Activity main = TestApp.mainScreen("token-tow", "拖牌人");
        TestApp.awaitDraws();
        main = tap(tap(main, "拖牌神器"), "自選拖牌");
        Launcher.click(main, "確認");
        assertTrue(Launcher.texts(Launcher.run(main, 100)).contains("請選擇號碼"));
        Launcher.click(Launcher.run(main, 500), "05");
        // The 4500 ms run gives the tool time to finish before the list is read.
        main = Launcher.run(tap(main, "確認"), 4500);

        RecyclerView list = TestApp.pageList(main);
        List<Integer> shown = new ArrayList<>();
        // Empty number views in the row are skipped, so shown holds only the numbers actually
        // displayed.
        for (TextView num : ((ViewHolder_NumList) list.findViewHolderForAdapterPosition(0)).num)
            if (num.getText().length() > 0)
                shown.add(Integer.parseInt(num.getText().toString()));
        // selectedNum is read by reflection. Each entry is used as a pair: the first value is a
        // 1-based draw position and the second is a number that must appear in that draw.
        Field field = TowRvAdp.class.getDeclaredField("selectedNum");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<List<Integer>> picks = (List<List<Integer>>) field.get(list.getAdapter());
        List<List<Integer>> draws = MarkSix_Data.get().getNumList();
        List<Integer> shifts = new ArrayList<>();
        // Collects every shift s under which each pick's number appears in the draw at position
        // pick + s. A shifted position outside 1..draws.size() fails the match. The scan starts at
        // -4, so matches a little before the picked positions are found too.
        for (int s = -4; s < draws.size(); s++) {
            boolean all = true;
            for (List<Integer> pick : picks)
                all &= pick.get(0) + s >= 1 && pick.get(0) + s <= draws.size() && draws.get(pick.get(0) + s - 1).contains(pick.get(1));
            if (all)
                shifts.add(s);
        }
        // The first matching shift is the base, and each later shift s points at 1-based draw s -
        // base. For example, shifts [0, 3, 7] intersect draws 3 and 7, which are list indexes 2
        // and 6. At least two shifts are needed here; with exactly two, the loop below keeps the
        // whole draw.
        List<Integer> tow = new ArrayList<>(draws.get(shifts.get(1) - shifts.get(0) - 1));
        for (int s : shifts.subList(2, shifts.size()))
            tow.retainAll(draws.get(s - shifts.get(0) - 1));
        // Sorted ascending so the list compares equal to the row, read left to right.
        tow.sort(null);
        assertTrue(shown.contains(5));
        assertEquals(picks + " in " + draws.size() + " draws", tow, shown);
    }
}
