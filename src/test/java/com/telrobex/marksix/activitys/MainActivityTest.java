package com.telrobex.marksix.activitys;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.Launcher;
import com.telrobex.marksix.R;
import com.telrobex.marksix.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void mainScreenShowsCountersAndTheMenu() throws Exception {
        Activity activity = TestApp.mainScreen("token-main", "小美");
        List<String> texts = Launcher.texts(activity);
        assertTrue(texts.toString(), texts.contains("＿指路券:0"));
        assertTrue(texts.contains("歷史資料"));
        RecyclerView menu = (RecyclerView) ((android.view.ViewGroup) activity.findViewById(R.id.main_layout)).getChildAt(
                ((android.view.ViewGroup) activity.findViewById(R.id.main_layout)).getChildCount() - 1);
        assertEquals(12, menu.getAdapter().getItemCount());
        Launcher.screenshot(activity, new File("target/main.png"));
    }
}
