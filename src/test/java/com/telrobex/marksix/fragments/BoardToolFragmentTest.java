/*
 * Exercises the 版路神算 board tool. A seven-number pick, once confirmed, fills a 300-row list, and
 * the test counts its orange balls itself to match the info line. A long press on a saved 6碼 board
 * in the password list must open only that board's editor. Turning the screen mid-calculation must
 * throw on no thread.
 */
package com.telrobex.marksix.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.telrobex.marksix.fragments.UserProfileTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
        // 7碼 sets the pick size before the five numbers are chosen, and each tap gets 100 ms to
        // settle.
        for (String ball : new String[]{"7碼", "02", "05", "09", "13", "17"}) {
            Launcher.click(main, ball);
            Launcher.run(main, 100);
        }
        Launcher.click(main, "確認");
        Launcher.run(main, 3000);

        RecyclerView list = TestApp.pageList(main);
        // Measured and laid out 2^20 = 1048576 px tall, the list binds every row at once, so all
        // 300 are children and none are recycled.
        int height = 1 << 20;
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getWidth(), height);
        assertEquals(300, list.getChildCount());
        int periods = 0, balls = 0;
        for (int c = 0; c < list.getChildCount(); c++) {
            ViewHolder_GodPredict row = (ViewHolder_GodPredict) list.getChildViewHolder(list.getChildAt(c));
            int hits = 0;
            // A ball counts only if it is visible and its image came from ball_orange.
            for (int i = 0; i < 7; i++)
                if (row.ball[i].getVisibility() == View.VISIBLE
                        && shadowOf(row.img[i].getDrawable()).getCreatedFromResId() == R.drawable.ball_orange)
                    hits++;
            balls += hits;
            // A row counts once as a period however many hits it has; for example, rows with 2, 0
            // and 1 hits give 2 periods and 3 balls.
            periods += hits > 0 ? 1 : 0;
        }
        // 2100 is 300 rows times 7 balls, and some shown text must end with this line.
        String info = String.format("中獎期數: %d/300 期\n中獎球數: %d/2100 球", periods, balls);
        // At least one hit is required, so zero on both sides cannot pass.
        assertTrue(balls > 0);
        assertTrue(info + " in " + Launcher.texts(main), Launcher.texts(main).stream().anyMatch(t -> t.endsWith(info)));
    }

    @Test
    public void longPressOnASavedPasswordOnlyOpensItsEditor() throws Exception {
        Activity main = TestApp.mainScreen("token-board-password", "記版");
        TestApp.awaitDraws();
        main = tap(tap(tap(main, "版路神算"), "開始算牌"), "6碼");
        // The board is saved under the name 我的版路 and confirmed, then 選擇密碼 opens the list of saved
        // ones.
        main = tap(Launcher.run(tap(main, "確認"), 2000), "＿記憶版路");
        UserProfileTest.type(main, "獨碰專用版路", "我的版路");
        assertTrue(Launcher.texts(tap(main, "記憶")).contains("記憶成功"));
        main = tap(tap(main, "確定"), "選擇密碼");

        View row = null;
        // The row comes from the first dialog that is still showing, so dismissed dialogs are
        // passed over.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && row == null)
                row = Launcher.find(dialog.getWindow().getDecorView(), "我的版路");
        // The text view may not take long clicks, so the search climbs to the nearest ancestor
        // that does.
        while (!row.isLongClickable())
            row = (View) row.getParent();
        // Held for a second, as a user's long press.
        long down = SystemClock.uptimeMillis();
        // Down and up share the down time as one gesture, held through the 1000 ms run between
        // them.
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Launcher.run(main, 1000);
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        List<String> texts = Launcher.texts(Launcher.run(main, 600));
        // The editor must show 刪除 and a 您記憶的版路密碼 line, and the board must not start calculating.
        assertTrue(texts.toString(), texts.contains("刪除") && texts.stream().anyMatch(t -> t.startsWith("您記憶的版路密碼")));
        assertFalse(texts.contains("版路計算中..."));
    }

    @Test
    public void turningTheScreenDuringTheCalculationDoesNotCrash() throws Exception {
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Background threads report failures to the default handler, so swapping it in collects
        // any crash, and the old handler comes back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            Activity main = TestApp.mainScreen("token-board-turn", "轉版");
            TestApp.awaitDraws();
            main = tap(tap(tap(tap(main, "版路神算"), "開始算牌"), "6碼"), "確認");
            // The turn comes right after 確認, while the calculation runs.
            main.recreate();
            Launcher.run(main, 2500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Checked after the handler is restored, so a failed assertion still leaves the global
        // handler as it was.
        assertNull(crash.get());
    }
}
