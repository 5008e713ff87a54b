package com.google.firebase.analytics.connector;

import android.os.Bundle;

/**
 * Connects Firebase's own SDKs to analytics: events and user properties, each logged on behalf of
 * an origin (the SDK that logs it).
 */
public interface AnalyticsConnector {

  /** Logs the event with its parameters. */
  void logEvent(String origin, String name, Bundle parameters);

  /** Sets the user property to the value. */
  void setUserProperty(String origin, String name, Object value);
}
