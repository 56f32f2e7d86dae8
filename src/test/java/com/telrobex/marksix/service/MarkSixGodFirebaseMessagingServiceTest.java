/*
 * Turns the draw-notification switch in settings and checks the topic changes logged under the tag
 * FirebaseMessaging. It then hands the messaging service a push built from a Bundle and checks the
 * title and text of the notification it posts.
 */
package com.telrobex.marksix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.telrobex.marksix.TestApp;
import com.telrobex.marksix.fragments.UserProfileTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarkSixGodFirebaseMessagingServiceTest {

    @Test
    public void topicsFollowTheSettingsAndAPushIsNotified() throws Exception {
        UserProfileTest.tap(UserProfileTest.tap(TestApp.mainScreen("token-push", "推播"), "設定"), "＿ 開獎通知");
        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseMessaging"))
            log.add(item.msg);
        // After the one switch tap, the log must show a subscription to mailBox and an
        // unsubscription from lotteryTime.
        assertTrue(log.toString(), log.contains("subscribed to topic mailBox") && log.contains("unsubscribed from topic lotteryTime"));

        Bundle message = new Bundle();
        // A RemoteMessage built from a Bundle takes its notification title and body from the
        // gcm.notification.title and gcm.notification.body keys.
        message.putString("gcm.notification.title", "開獎通知");
        message.putString("gcm.notification.body", "今晚攪珠結果已公佈");
        Robolectric.buildService(MarkSixGodFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        // Looks up the notification posted with id 0 and no tag, so the service must post under
        // that id.
        Notification posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("開獎通知", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("今晚攪珠結果已公佈", posted.extras.getString(Notification.EXTRA_TEXT));
    }
}
