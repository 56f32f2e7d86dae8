/*
 * Robolectric tests for the draw data. MarkSix_Data's parse must give the same 300 draws from the
 * first source and from the fallback. ParserMarkSixData must refuse malformed results, the history
 * screen must list and refresh the draws, and the Taiwan-number view must survive a refresh that
 * brings in a new draw. parse counts failovers by the log lines the parser writes, and reject
 * places results into a parser's fields by reflection.
 */
package com.telrobex.marksix;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.server.DrawServer;
import com.telrobex.marksix.singletonClass.MarkSix_Data;
import com.telrobex.marksix.viewHolder.ViewHolder_HistoryNumList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParserMarkSixDataTest {
    /**
     * These tests read and overwrite this object's lists to drive a fresh parse and to fake an
     * older state.
     */
    private final MarkSix_Data data = MarkSix_Data.get();

    @Test
    public void eachSourceGivesThe300Draws() throws Exception {
        DrawServer.start();
        // 0 failovers means the first source answered.
        assertEquals(0, parse());
        List<String> dates = data.getDateList();
        List<List<Integer>> numbers = data.getNumList();
        String next = data.getNextDraw();
        assertEquals(300, dates.size());
        assertEquals(300, numbers.size());
        // Dates are compared as strings, which matches date order for the yyyy-MM-dd form that
        // LocalDate.toString gives. The next draw must lie after today.
        assertTrue(next.compareTo(LocalDate.now().toString()) > 0);
        for (int i = 0; i < 300; i++) {
            // Strictly descending order with no duplicate dates: each date comes before the one
            // above it, and the first comes before the next draw, as in next 2024-01-06, then
            // 2024-01-04, then 2024-01-02.
            assertTrue(dates.get(i).compareTo(i == 0 ? next : dates.get(i - 1)) < 0);
            // Each draw must hold seven distinct numbers, each from 1 to 49.
            assertEquals(7, new HashSet<>(numbers.get(i)).size());
            for (int n : numbers.get(i))
                assertTrue(n >= 1 && n <= 49);
        }

        // Clearing the results makes the equality checks below prove the fallback refilled them,
        // rather than passing on leftovers.
        data.setDateList(null);
        data.setNumList(null);
        data.setNextDraw(null);
        // With the first source off, the parse must fail over exactly once. finally turns the
        // source back on even if the assert fails, so later tests get it.
        DrawServer.setFirstSourceOn(false);
        try {
            assertEquals(1, parse());
        } finally {
            DrawServer.setFirstSourceOn(true);
        }
        // The fallback must give identical dates, numbers and next draw.
        assertEquals(dates, data.getDateList());
        assertEquals(numbers, data.getNumList());
        assertEquals(next, data.getNextDraw());
    }

    @Test
    public void badAnswersAreRejected() throws Exception {
        List<Integer> draw = Arrays.asList(1, 2, 3, 4, 5, 6, 7);
        // Rejected because the same date appears twice.
        reject("2024-01-04", Arrays.asList("2024-01-02", "2024-01-02"), Arrays.asList(draw, draw));
        // Rejected because two dates come with only one number list.
        reject("2024-01-04", Arrays.asList("2024-01-02", "2023-12-30"), Arrays.asList(draw));
        // Rejected because the next draw is missing.
        reject(null, Arrays.asList("2024-01-02"), Arrays.asList(draw));
    }

    @Test
    public void historyScreenListsTheDrawsAndRefreshes() throws Exception {
        Activity main = TestApp.mainScreen("token-history", "阿史");
        TestApp.awaitDraws();
        // Opens the history page, then gives it 600 ms to load.
        Launcher.click(main, "歷史資料");
        Launcher.run(main, 600);
        // All 300 draws are listed, and the newest date is shown as text.
        assertEquals(300, TestApp.pageList(main).getAdapter().getItemCount());
        assertTrue(Launcher.texts(main).contains(data.getDateList().get(0)));
        Launcher.click(main, "刷新資料");
        // The 200 ms lets the refresh start its parse before awaitDraws waits for the parse to
        // end, after which the data-updated message must show.
        Launcher.run(main, 200);
        TestApp.awaitDraws();
        assertTrue(Launcher.texts(main).contains("資料已更新"));
    }

    @Test
    public void historyKeepsTheTaiwanNumbersWhenANewDrawComesIn() throws Exception {
        Activity main = TestApp.mainScreen("token-history-twn", "台號");
        TestApp.awaitDraws();
        // The screen opens on the draws before the latest one, as before that draw came in.
        data.setDateList(data.getDateList().subList(1, 300));
        // The list now holds 299 draws, with the newest one dropped.
        data.setNumList(data.getNumList().subList(1, 300));
        Launcher.click(main, "歷史資料");
        // run returns the activity that is current after each click, so the next click goes there.
        Launcher.click(Launcher.run(main, 600), "顯示台號");
        Launcher.click(Launcher.run(main, 600), "刷新資料");
        Launcher.run(main, 200);
        TestApp.awaitDraws();
        // After the refresh the list is back to 300 rows, with the draw that came in at position
        // 0.
        RecyclerView list = TestApp.pageList(Launcher.run(main, 300));
        assertEquals(300, list.getAdapter().getItemCount());
        ViewHolder_HistoryNumList row = (ViewHolder_HistoryNumList) list.findViewHolderForAdapterPosition(0);
        // That new row shows the Taiwan-number layout and hides the regular one, so the toggle was
        // kept through the refresh.
        assertEquals(View.GONE, row.numLayout.getVisibility());
        assertEquals(View.VISIBLE, row.twnNumLayout.getVisibility());
    }

    // Runs MarkSix_Data's parse to its end; gives how often the first source failed over to the fallback.
    private int parse() throws Exception {
        // Waits out any parse the app already started, so clearing the log and calling parserData
        // cannot overlap it.
        TestApp.awaitDraws();
        ShadowLog.clear();
        data.parserData();
        // Loading must be on straight after the call; awaitDraws then waits for it to go off.
        assertTrue(data.isLoadingStatus());
        TestApp.awaitDraws();
        int fallbacks = 0;
        // Each log line at tag error ending in "change parser." is counted as one switch from the
        // first source to the fallback.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("error"))
            if (item.msg.endsWith("change parser."))
                fallbacks++;
        return fallbacks;
    }

    private void reject(String nextDraw, List<String> dates, List<List<Integer>> numbers) throws Exception {
        // Waits first so a running parse cannot replace the data between the call and the checks.
        TestApp.awaitDraws();
        // Filling the fields directly hands onPostExecute a finished result without any network
        // call; its argument is null because the result is read from the fields.
        ParserMarkSixData parser = new ParserMarkSixData();
        set(parser, "nextDraw", nextDraw);
        set(parser, "dateList", dates);
        set(parser, "numList", numbers);
        parser.onPostExecute(null);
        // assertNotSame compares identity, so the passed-in lists must not have become the data's
        // lists.
        assertNotSame(dates, data.getDateList());
        assertNotSame(numbers, data.getNumList());
        // Leaves loading off before the next case begins.
        TestApp.awaitDraws();
    }

    private static void set(Object object, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared in ParserMarkSixData itself, not inherited
        // ones; setAccessible opens private ones.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(object, value);
    }
}
