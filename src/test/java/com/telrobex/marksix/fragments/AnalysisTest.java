/*
 * Checks the 機率分析 page's score for one ball against a value recomputed from MarkSix_Data's draws,
 * within 0.006. It also checks getNumProbability's band bonus on three fixed draws. The first test
 * picks the ball whose tail count differs most from the tail below it. The second swaps in its own
 * draw list and restores the real one in finally so later tests see it.
 */
package com.telrobex.marksix.fragments;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.Launcher;
import com.telrobex.marksix.TestApp;
import com.telrobex.marksix.singletonClass.MarkSix_Data;
import com.telrobex.marksix.viewHolder.ViewHolder_Analysis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import static com.telrobex.marksix.fragments.UserProfileTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnalysisTest {

    /** The ball whose tail count differs most from the ball before it shows the value of its own tail. */
    @Test
    public void probabilityOfABallUsesItsOwnTail() throws Exception {
        Activity main = TestApp.mainScreen("token-analysis", "分析師");
        TestApp.awaitDraws();
        tap(tap(main, "號碼分析"), "機率分析");
        List<List<Integer>> draws = MarkSix_Data.get().getNumList();
        int count = MarkSix_Data.get().getCount(), ball = 2, absent = 0, total = 0;
        // tails[d] counts every drawn number ending in digit d, over all draws and all seven
        // numbers of each.
        int[] tails = new int[10];
        for (List<Integer> draw : draws)
            for (int n : draw)
                tails[n % 10]++;
        // Only tails 2 to 9 are compared, which keeps tail − 1 in range; a tie keeps the earlier
        // ball.
        for (int b = 2; b <= 49; b++)
            if (b % 10 > 1 && Math.abs(tails[b % 10] - tails[b % 10 - 1]) > Math.abs(tails[ball % 10] - tails[ball % 10 - 1]))
                ball = b;
        // absent becomes the index of the first draw that holds the ball; with index 0 as the
        // latest draw, that is the draws since it last came up.
        while (!draws.get(absent).contains(ball))
            absent++;
        for (List<Integer> draw : draws)
            total += draw.contains(ball) ? 1 : 0;
        // Example: absent 5 and count 100 give 0.5 + 1 + 14.285714 = 15.785714.
        float p1 = absent * 10f / count + 1 + 14.285714f;
        // The value averages two terms: p1 divided by one plus the ball's hit rate, and p1 times
        // one plus count over the tail's total, over 100.
        float value = (p1 / (total / (float) count + 1) + (count / (float) tails[ball % 10] / 100 + 1) * p1) / 2;
        int s0 = draws.get(0).stream().mapToInt(n -> n).sum();
        // The latest sum moves by 15 toward the 165 to 185 range when it falls outside it, and is
        // then averaged with the two before; for example, sums 190, 170 and 180 give (205 + 170 +
        // 180) / 3 = 185.
        float avg = (s0 + (s0 > 185 ? 15 : s0 < 165 ? -15 : 0)
                + draws.get(1).stream().mapToInt(n -> n).sum() + draws.get(2).stream().mapToInt(n -> n).sum()) / 3f;
        int i = ball - 1;
        // The 3% bonus goes to index 0 to 17 when the average is above 185, to index 33 and up
        // when it is below 165, and to index 18 to 32 when it lies in between.
        if ((i <= 17 && avg > 185) || (i >= 33 && avg < 165) || (avg >= 165 && avg <= 185 && i > 17 && i < 33))
            value *= 1.03f;

        RecyclerView list = TestApp.pageList(main);
        // Scrolling first makes the row bound, so findViewHolderForAdapterPosition has a holder to
        // return.
        list.scrollToPosition(i);
        Launcher.run(main, 100);
        String shown = ((ViewHolder_Analysis) list.findViewHolderForAdapterPosition(i)).valInfo.getText().toString();
        // All but digits and the dot are stripped from the shown text before it is parsed.
        assertEquals("ball " + ball + ", tails " + Arrays.toString(tails), value, Float.parseFloat(shown.replaceAll("[^0-9.]", "")), 0.006);
    }

    /** Draws of ordinary sums (175 each) set no trend, so of balls 2, 22 and 42, alike but for their band, 22 scores higher. */
    @Test
    public void ordinaryDrawSumsFavourTheMiddleBand() throws Exception {
        TestApp.awaitDraws();
        List<List<Integer>> draws = MarkSix_Data.get().getNumList();
        // Each draw sums to 175, so only the middle band, index 18 to 32, gets the bonus; balls 2,
        // 22 and 42 share tail 2 and appear in none of these draws.
        MarkSix_Data.get().setNumList(Arrays.asList(Arrays.asList(1, 12, 23, 34, 45, 16, 44),
                Arrays.asList(7, 18, 29, 10, 31, 33, 47), Arrays.asList(5, 15, 25, 35, 40, 26, 29)));
        try {
            List<Float> scores = MarkSix_Data.get().getNumProbability();
            // Index 21 is ball 22 and index 1 is ball 2; the middle ball must score higher, while
            // balls 2 and 42 stay equal.
            assertTrue(scores.toString(), scores.get(21) > scores.get(1) && scores.get(1).equals(scores.get(41)));
        } finally {
            MarkSix_Data.get().setNumList(draws);
        }
    }
}
