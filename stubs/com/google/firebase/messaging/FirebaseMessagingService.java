// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging, not served
// by the registry): a plain Service whose two callbacks are called with the message or the new
// token by whoever delivers them (no messages arrive from outside here).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
