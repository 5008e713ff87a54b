package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's messaging service: the service that the push-token service extends.
 * No push server can be reached here, so tokens arrive only through onNewToken calls.
 */
public class FirebaseMessagingService extends Service {

    /** Called with each newly issued token. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
