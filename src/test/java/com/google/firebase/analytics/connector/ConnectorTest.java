/*
 * Tests the shared connector against the measurement service's record of what it received. setUp
 * gets the one default app and the singleton connector, then clears the received list. Each test
 * then counts new records: one test checks the instance is shared and rejects a null context; one
 * checks which events and properties pass or are dropped; one checks that data collection changes
 * reach the shared instance.
 */
package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.internal.MeasurementService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.events.Subscriber;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectorTest {

    private Context context;
    private FirebaseApp app;
    private AnalyticsConnector connector;
    private List<String> received;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        app = defaultApp(context);
        connector = AnalyticsConnectorImpl.getInstance(app, context, app.get(Subscriber.class));
        received = MeasurementService.getInstance(context, null).getAppMeasurement().getReceived();
        // The connector and its measurement outlive each test, so clearing makes every count start
        // at zero.
        received.clear();
    }

    /** The default app lives as long as the process, like the shared connector made from it. */
    static FirebaseApp defaultApp(Context context) {
        // Initializes a default app only when none exists and otherwise returns the existing one,
        // so every test shares one app.
        return FirebaseApp.getApps(context).isEmpty()
                ? FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApplicationId("1:1:android:1").build())
                : FirebaseApp.getInstance();
    }

    private static Bundle bundle(String key, Object value) {
        Bundle bundle = new Bundle();
        // Every value is stored as text via String.valueOf, so a StringBuilder becomes its
        // characters.
        bundle.putString(key, String.valueOf(value));
        return bundle;
    }

    @Test
    public void oneSharedInstance() {
        assertSame(connector, AnalyticsConnectorImpl.getInstance(app, context, app.get(Subscriber.class)));
        try {
            // Preconditions.checkNotNull throws NullPointerException on the null context; the
            // catch takes only that type, so the AssertionError still fails the test.
            AnalyticsConnectorImpl.getInstance(app, null, app.get(Subscriber.class));
            throw new AssertionError("a null context was taken");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void checksPassOrDrop() {
        connector.logEvent("fcm", "level_up", bundle("character", "wizard"));
        // logEvent swaps a null bundle for an empty one, so these calls still pass the checks.
        connector.logEvent("fcm", "notification_open", null);
        connector.logEvent("fdl", "dynamic_link_first_open", null);
        connector.setUserProperty("fcm", "favorite_food", "pizza");
        assertEquals(4, received.size());
        assertTrue(received.get(0).startsWith("event level_up"));
        // Records keep call order, so index 3 is the user property from the fourth call.
        assertTrue(received.get(3).startsWith("user property favorite_food=pizza"));

        Bundle tooMany = new Bundle();
        for (int i = 0; i < 26; i++) {
            tooMany.putInt("p" + i, i);
        }
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 101; i++) {
            longText.append('x');
        }
        // Each call below is expected to be dropped, so the count stays at 4. The loops above
        // build 26 parameters and a 101-character value.
        connector.logEvent("", "level_up", null);
        connector.logEvent(null, "level_up", null);
        connector.logEvent("fcm", "a_name_that_is_longer_than_forty_letters_", null);
        connector.logEvent("fcm", "1st_level", null);
        connector.logEvent("fcm", "level-up", null);
        connector.logEvent("fcm", "firebase_level", null);
        connector.logEvent("fcm", "level_up", bundle("ga_character", "wizard"));
        connector.logEvent("fcm", "level_up", bundle("character", longText));
        connector.logEvent("fcm", "level_up", tooMany);
        connector.logEvent("fcm", "app_remove", null);
        connector.logEvent("fdl", "notification_open", null);
        connector.setUserProperty("", "favorite_food", "pizza");
        connector.setUserProperty("fcm", "a_property_over_24_letters", "x");
        connector.setUserProperty("fcm", "google_food", "pizza");
        connector.setUserProperty("fcm", "user_id", "42");
        assertEquals(4, received.size());
    }

    @Test
    public void dataCollectionChangeReachesSharedInstance() {
        // getInstance subscribed the default app to data collection changes, so this should
        // disable measurement on the shared instance and drop the next event.
        app.setDataCollectionDefaultEnabled(false);
        connector.logEvent("fcm", "level_up", null);
        assertEquals(0, received.size());
        app.setDataCollectionDefaultEnabled(true);
        connector.logEvent("fcm", "level_up", null);
        assertEquals(1, received.size());
    }
}
