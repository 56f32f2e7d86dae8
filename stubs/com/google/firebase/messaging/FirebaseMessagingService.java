// Stand-in for Firebase Messaging's service (the real one needs a configured FirebaseApp and
// Google's servers): an android.app.Service whose subclasses receive new tokens and messages.
// Nothing pushes here; a message is handed to onMessageReceived by whoever delivers it (a test).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
