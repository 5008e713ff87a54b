package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's runtime: one default app per process, with data collection on by
 * default.
 */
public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private FirebaseApp() {
    }

    /** Initialises the default app on first use and returns it. */
    public static synchronized FirebaseApp a(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
        }
        return defaultApp;
    }

    /** Whether this is the default app. */
    public boolean d() {
        return this == defaultApp;
    }

    public boolean isDataCollectionDefaultEnabled() {
        return true;
    }
}
