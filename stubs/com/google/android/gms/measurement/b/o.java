package com.google.android.gms.measurement.b;

import android.os.Bundle;

/**
 * Stand-in for the measurement service's start configuration.
 */
public class o {

    /** Whether measurement starts on. */
    public final boolean dataCollectionEnabled;

    private o(boolean dataCollectionEnabled) {
        this.dataCollectionEnabled = dataCollectionEnabled;
    }

    /** Reads the configuration; measurement starts on unless dataCollectionDefaultEnabled is false. */
    public static o a(Bundle bundle) {
        return new o(bundle.getBoolean("dataCollectionDefaultEnabled", true));
    }
}
