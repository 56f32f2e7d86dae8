/*
 * Checks a signed-in user's main screen: the ＿指路券 counter, the 歷史資料 entry and a menu of twelve
 * items, and it saves a screenshot. It then checks that after a screen turn only the new
 * MainActivity shows the network warning.
 */
package com.telrobex.marksix.activitys;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.Launcher;
import com.telrobex.marksix.R;
import com.telrobex.marksix.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void mainScreenShowsCountersAndTheMenu() throws Exception {
        Activity activity = TestApp.mainScreen("token-main", "小美");
        List<String> texts = Launcher.texts(activity);
        assertTrue(texts.toString(), texts.contains("＿指路券:0"));
        assertTrue(texts.contains("歷史資料"));
        // The menu is taken as the last child of main_layout, so moving it elsewhere in that
        // layout breaks this lookup.
        RecyclerView menu = (RecyclerView) ((android.view.ViewGroup) activity.findViewById(R.id.main_layout)).getChildAt(
                ((android.view.ViewGroup) activity.findViewById(R.id.main_layout)).getChildCount() - 1);
        assertEquals(12, menu.getAdapter().getItemCount());
        Launcher.screenshot(activity, new File("target/main.png"));
    }

    @Test
    public void afterTheScreenTurnsOnlyTheNewMainScreenChecksTheNetwork() throws Exception {
        Activity main = TestApp.mainScreen("token-turn", "轉屏");
        // recreate() makes a new MainActivity, and the screen in front after 4 s must be that new
        // instance.
        main.recreate();
        Activity again = Launcher.run(main, 4000);
        assertEquals(MainActivity.class, again.getClass());
        assertNotSame(main, again);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(network).setActiveNetworkInfo(null);
        List<String> texts = Launcher.texts(Launcher.run(again, 10500));
        // Exactly one warning after 10.5 s; two would mean the destroyed screen still checks the
        // network too.
        assertEquals(texts.toString(), 1, Collections.frequency(texts, "請檢查您的網路連線狀態..."));
    }
}
