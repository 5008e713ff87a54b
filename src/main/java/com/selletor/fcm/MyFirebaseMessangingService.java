/*
 * Handles each new Firebase messaging registration token by running the base handler, then handing
 * it to Logger.log.
 */
package com.selletor.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.selletor.utils.Logger;

public class MyFirebaseMessangingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Logger.log("Token", s);
    }
}
