package com.telrobex.marksix.activitys;

import android.app.Activity;

import com.telrobex.marksix.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActivityTest {

    @Test
    public void firstStartAsksForThePrivacyPolicy() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity = Launcher.run(activity, 500);
        assertTrue(Launcher.texts(activity).contains("隱私權政策/使用條款"));
    }
}
