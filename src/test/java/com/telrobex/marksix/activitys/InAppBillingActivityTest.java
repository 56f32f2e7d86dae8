/*
 * Checks that a store purchase on a device with no billing store ends unpaid. The TWD.30 item
 * starts InAppBillingActivity, which must finish with RESULT_CANCELED, and the main screen's ＿銀兩
 * counter must stay at 0.
 */
package com.telrobex.marksix.activitys;

import android.app.Activity;

import com.telrobex.marksix.Launcher;
import com.telrobex.marksix.TestApp;
import com.telrobex.marksix.fragments.UserProfileTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InAppBillingActivityTest {

    @Test
    public void withoutAStoreABuyEndsUnpaid() throws Exception {
        Activity main = UserProfileTest.tap(TestApp.mainScreen("token-store", "買東西"), "儲值店鋪");
        Launcher.click(main, "TWD.30");
        // Play Billing finds no store on this device: the purchase screen closes with nothing bought.
        Activity billing = Launcher.run(Robolectric.buildActivity(InAppBillingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get(), 1000);
        assertTrue(billing.isFinishing());
        // The caller sees RESULT_CANCELED, so the purchase screen reports that nothing was paid
        // instead of only closing.
        assertEquals(InAppBillingActivity.RESULT_CANCELED, shadowOf(billing).getResultCode());
        // The main screen runs 500 ms more before it is read, so a late balance change would still
        // show up.
        assertTrue(Launcher.texts(Launcher.run(main, 500)).contains("＿銀兩:0"));
    }
}
