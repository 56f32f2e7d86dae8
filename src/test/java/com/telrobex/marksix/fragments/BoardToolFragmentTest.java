package com.telrobex.marksix.fragments;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.Launcher;
import com.telrobex.marksix.R;
import com.telrobex.marksix.TestApp;
import com.telrobex.marksix.viewHolder.ViewHolder_GodPredict;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardToolFragmentTest {

    @Test
    public void boardInfoCountsTheOrangeBallsOfTheList() throws Exception {
        Activity main = TestApp.mainScreen("token-board", "阿版");
        TestApp.awaitDraws();
        Launcher.click(main, "版路神算");
        Launcher.run(main, 600);
        Launcher.click(main, "開始算牌");
        Launcher.run(main, 300);
        for (String ball : new String[]{"7碼", "02", "05", "09", "13", "17"}) {
            Launcher.click(main, ball);
            Launcher.run(main, 100);
        }
        Launcher.click(main, "確認");
        Launcher.run(main, 3000);

        RecyclerView list = TestApp.pageList(main);
        int height = 1 << 20;
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getWidth(), height);
        assertEquals(300, list.getChildCount());
        int periods = 0, balls = 0;
        for (int c = 0; c < list.getChildCount(); c++) {
            ViewHolder_GodPredict row = (ViewHolder_GodPredict) list.getChildViewHolder(list.getChildAt(c));
            int hits = 0;
            for (int i = 0; i < 7; i++)
                if (row.ball[i].getVisibility() == View.VISIBLE
                        && shadowOf(row.img[i].getDrawable()).getCreatedFromResId() == R.drawable.ball_orange)
                    hits++;
            balls += hits;
            periods += hits > 0 ? 1 : 0;
        }
        String info = String.format("中獎期數: %d/300 期\n中獎球數: %d/2100 球", periods, balls);
        assertTrue(balls > 0);
        assertTrue(info + " in " + Launcher.texts(main), Launcher.texts(main).stream().anyMatch(t -> t.endsWith(info)));
    }
}
