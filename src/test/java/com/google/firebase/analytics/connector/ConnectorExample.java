/*
 * Runs the connector end to end under Robolectric. It logs one valid event, one user property and
 * one event named firebase_internal, then prints the records the measurement side kept.
 */
package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.internal.MeasurementService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's example: logs through the connector and prints what reached measurement. */
@RunWith(RobolectricTestRunner.class)
public class ConnectorExample {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        FirebaseApp app = ConnectorTest.defaultApp(context);
        // getInstance returns the process-wide connector, so this may be the same one another test
        // already built.
        AnalyticsConnector connector = AnalyticsConnectorImpl.getInstance(app, context, app.get(Subscriber.class));

        Bundle levelParameters = new Bundle();
        levelParameters.putLong("level", 3);
        connector.logEvent("fcm", "level_up", levelParameters);
        connector.setUserProperty("fcm", "favorite_food", "pizza");
        // The printed text expects this event to fail a check and be dropped silently.
        connector.logEvent("fcm", "firebase_internal", new Bundle());

        System.out.println("Logged: event level_up, user property favorite_food, event firebase_internal");
        System.out.println("Reached the measurement service (firebase_internal was dropped by a check):");
        // Passing a null config still looks up the measurement service, and the printout assumes
        // it is the one the connector forwards to.
        for (String received : MeasurementService.getInstance(context, null).getAppMeasurement().getReceived()) {
            System.out.println("  " + received);
        }
    }
}
