/*
 * Turns each incoming push message that carries a notification payload into a system notification
 * that opens MainActivity when tapped. Messages without a notification part are ignored. The
 * pending-intent flag, the accent colour and the channel are chosen by the device's API level. On
 * Android O and later, a high-importance channel named after the package is created before
 * posting. Every notification uses id 0, so a new one replaces the one still shown.
 */
package com.telrobex.marksix.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telrobex.marksix.R;
import com.telrobex.marksix.activitys.MainActivity;

public class MarkSixGodFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Fixed request code for a tap intent that never changes, so every notification gets the same
     * matching PendingIntent.
     */
    public static final int pendingIntentRequestCode=32414;

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Data-only messages have no notification part, so nothing is posted for them.
        if(remoteMessage.getNotification()==null){
            return;
        }
        String title=remoteMessage.getNotification().getTitle();
        String body=remoteMessage.getNotification().getBody();

        Intent intent=new Intent(this, MainActivity.class);
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists only from API 23 (M), so older releases fall back to
        // FLAG_UPDATE_CURRENT.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
            pendingIntent=PendingIntent.getActivity(this,pendingIntentRequestCode,intent,PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent=PendingIntent.getActivity(this,pendingIntentRequestCode,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder=new Notification.Builder(this)
                .setSmallIcon(R.drawable.notification_icon)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent);
        // setColor is only available from API 21.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            builder.setColor(getResources().getColor(R.color.colorLogo));
        }
        NotificationManager notificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android O a notification with no channel is not shown, so the package name serves
        // as both channel id and name; creating a channel whose id already exists does not add a
        // second one.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            builder.setChannelId(getPackageName());
            NotificationChannel notificationChannel=new NotificationChannel(getPackageName(), getPackageName(),NotificationManager.IMPORTANCE_HIGH);
            if(notificationManager!=null)
                notificationManager.createNotificationChannel(notificationChannel);
        }
        // The same id 0 each time, so a newer message replaces the previous notification rather
        // than stacking.
        if(notificationManager!=null)
            notificationManager.notify(0,builder.build());
    }
}
