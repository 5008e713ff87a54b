package com.google.android.gms.measurement;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Google's measurement service: it keeps the events and user properties it
 * receives while measurement is on, oldest first, and drops them while it is off.
 */
public class AppMeasurement {

    private volatile boolean enabled;
    private final List<String> received = new CopyOnWriteArrayList<>();

    public AppMeasurement(boolean enabled) {
        this.enabled = enabled;
    }

    public void logEventInternal(String origin, String name, Bundle parameters) {
        if (enabled) {
            received.add("event " + name + " " + parameters + " from " + origin);
        }
    }

    /** Turns measurement on or off. */
    public void setMeasurementEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Sets a user property. */
    public void setUserPropertyInternal(String origin, String name, Object value) {
        if (enabled) {
            received.add("user property " + name + "=" + value + " from " + origin);
        }
    }

    /** What reached the service. */
    public List<String> getReceived() {
        return received;
    }
}
