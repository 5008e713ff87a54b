package com.google.android.gms.measurement.b;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;

/**
 * Stand-in for Google's measurement service host: one service per process, started with the
 * first configuration it is given.
 */
public class ay {

    private static ay service;

    private final AppMeasurement measurement;

    private ay(o config) {
        measurement = new AppMeasurement(config.dataCollectionEnabled);
    }

    /** Starts the service on first use and returns it. */
    public static synchronized ay a(Context context, o config) {
        if (service == null) {
            service = new ay(config);
        }
        return service;
    }

    /** The service's measurement. */
    public AppMeasurement i() {
        return measurement;
    }
}
