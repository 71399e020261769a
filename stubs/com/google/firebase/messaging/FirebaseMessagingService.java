// Stands in for com.google.firebase.messaging.FirebaseMessagingService (Firebase messaging, not
// served). Nothing arrives from a push server: a message is delivered by creating the service and
// calling onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
