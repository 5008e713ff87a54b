/*
 * Checks that the manifest routes messaging events for this package to
 * MyFirebaseMessangingService, then creates the service and gives it a new token; that part passes
 * as long as onNewToken does not throw.
 */
package com.selletor.fcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessangingServiceTest {

    @Test
    public void receivesNewTokens() {
        Context context = RuntimeEnvironment.getApplication();
        Intent messagingEvent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(messagingEvent, 0);
        // The first resolved service must be this one.
        assertEquals(MyFirebaseMessangingService.class.getName(), services.get(0).serviceInfo.name);
        Robolectric.setupService(MyFirebaseMessangingService.class).onNewToken("new-token");
    }
}
