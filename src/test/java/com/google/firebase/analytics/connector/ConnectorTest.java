package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.b.ay;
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
    private a_2 connector;
    private List<String> received;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The default app lives as long as the process, like the shared connector made from it.
        app = FirebaseApp.getApps(context).isEmpty()
                ? FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApplicationId("1:1:android:1").build())
                : FirebaseApp.getInstance();
        connector = b_2.a(app, context, app.get(Subscriber.class));
        received = ay.a(context, null).i().getReceived();
        received.clear();
    }

    private static Bundle bundle(String key, Object value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, String.valueOf(value));
        return bundle;
    }

    @Test
    public void oneSharedInstance() {
        assertSame(connector, b_2.a(app, context, app.get(Subscriber.class)));
        try {
            b_2.a(app, null, app.get(Subscriber.class));
            throw new AssertionError("a null context was taken");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void checksPassOrDrop() {
        connector.a("fcm", "level_up", bundle("character", "wizard"));
        connector.a("fcm", "notification_open", null);
        connector.a("fdl", "dynamic_link_first_open", null);
        connector.a("fcm", "favorite_food", "pizza");
        assertEquals(4, received.size());
        assertTrue(received.get(0).startsWith("event level_up"));
        assertTrue(received.get(3).startsWith("user property favorite_food=pizza"));

        Bundle tooMany = new Bundle();
        for (int i = 0; i < 26; i++) {
            tooMany.putInt("p" + i, i);
        }
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 101; i++) {
            longText.append('x');
        }
        connector.a("", "level_up", null);
        connector.a(null, "level_up", null);
        connector.a("fcm", "a_name_that_is_longer_than_forty_letters_", null);
        connector.a("fcm", "1st_level", null);
        connector.a("fcm", "level-up", null);
        connector.a("fcm", "firebase_level", null);
        connector.a("fcm", "level_up", bundle("ga_character", "wizard"));
        connector.a("fcm", "level_up", bundle("character", longText));
        connector.a("fcm", "level_up", tooMany);
        connector.a("fcm", "app_remove", null);
        connector.a("fdl", "notification_open", null);
        connector.a("", "favorite_food", "pizza");
        connector.a("fcm", "a_property_over_24_letters", "x");
        connector.a("fcm", "google_food", "pizza");
        connector.a("fcm", "user_id", "42");
        assertEquals(4, received.size());
    }

    @Test
    public void dataCollectionChangeReachesSharedInstance() {
        app.setDataCollectionDefaultEnabled(false);
        connector.a("fcm", "level_up", null);
        assertEquals(0, received.size());
        app.setDataCollectionDefaultEnabled(true);
        connector.a("fcm", "level_up", null);
        assertEquals(1, received.size());
    }
}
