package com.google.android.gms.measurement.internal;

import android.os.Bundle;

/**
 * Stand-in for the measurement service's start configuration.
 */
public class MeasurementConfig {

    /** Whether measurement starts on. */
    public final boolean dataCollectionEnabled;

    private MeasurementConfig(boolean dataCollectionEnabled) {
        this.dataCollectionEnabled = dataCollectionEnabled;
    }

    /** Reads the configuration; measurement starts on unless dataCollectionDefaultEnabled is false. */
    public static MeasurementConfig fromBundle(Bundle bundle) {
        return new MeasurementConfig(bundle.getBoolean("dataCollectionDefaultEnabled", true));
    }
}
