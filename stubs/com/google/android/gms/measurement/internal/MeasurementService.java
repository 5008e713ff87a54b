package com.google.android.gms.measurement.internal;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;

/**
 * Stand-in for Google's measurement service host: one service per process, started with the
 * first configuration it is given.
 */
public class MeasurementService {

    private static MeasurementService service;

    private final AppMeasurement measurement;

    private MeasurementService(MeasurementConfig config) {
        measurement = new AppMeasurement(config.dataCollectionEnabled);
    }

    /** Starts the service on first use and returns it. */
    public static synchronized MeasurementService getInstance(Context context, MeasurementConfig config) {
        if (service == null) {
            service = new MeasurementService(config);
        }
        return service;
    }

    /** The service's measurement. */
    public AppMeasurement getAppMeasurement() {
        return measurement;
    }
}
