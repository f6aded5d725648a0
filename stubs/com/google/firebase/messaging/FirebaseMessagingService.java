/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Google's push service, which
 * needs Google Play services and can't be had here). The push host delivers a message by calling
 * onMessageReceived with a RemoteMessage it builds.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
