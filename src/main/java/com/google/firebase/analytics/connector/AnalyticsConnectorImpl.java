package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.internal.MeasurementConfig;
import com.google.android.gms.measurement.internal.MeasurementService;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Forwards analytics events and user properties to {@link AppMeasurement}.
 */
public class AnalyticsConnectorImpl implements AnalyticsConnector {

  // Singleton instance.
  private static volatile AnalyticsConnector singleton;

  /**
   * Never null after construction; every call in this class goes through it.
   */
  private final AppMeasurement appMeasurement;
  final Map<String, Object> a;

  private AnalyticsConnectorImpl(AppMeasurement appMeasurement) {
    Preconditions.checkNotNull(appMeasurement);
    this.appMeasurement = appMeasurement;
    this.a = new ConcurrentHashMap<>();
  }

  /**
   * Returns the shared instance, creating it on first use.
   */
  public static AnalyticsConnector getInstance(
      FirebaseApp firebaseApp, Context context, Subscriber subscriber) {
    Preconditions.checkNotNull(firebaseApp);
    Preconditions.checkNotNull(context);
    Preconditions.checkNotNull(subscriber);
    Preconditions.checkNotNull(context.getApplicationContext());
    // Double-checked locking: the volatile field makes a completed instance visible to the
    // unsynchronized check, and the second check under the lock stops two threads from each
    // building one.
    if (singleton == null) {
      synchronized (AnalyticsConnectorImpl.class) {
        if (singleton == null) {
          Bundle bundle = new Bundle(1);

          if (firebaseApp.isDefaultApp()) {
            subscriber.subscribe(
                DataCollectionDefaultChange.class,
                Runnable::run,
                event -> {
                  boolean enabled = event.getPayload().enabled;
                  // Applies data collection changes to the shared instance.
                  synchronized (AnalyticsConnectorImpl.class) {
                    ((AnalyticsConnectorImpl) singleton).appMeasurement.setMeasurementEnabled(enabled);
                  }
                });
            bundle.putBoolean(
                "dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
          }

          singleton =
              new AnalyticsConnectorImpl(
                  MeasurementService.getInstance(context, MeasurementConfig.fromBundle(bundle))
                      .getAppMeasurement());
        }
      }
    }
    return singleton;
  }

  @Override
  public void logEvent(
      String origin, String name, Bundle parameters) {
    // A null bundle is replaced so the checks and logEventInternal never receive null.
    if (parameters == null) {
      parameters = new Bundle();
    }
    // Any failed check drops the event silently; the caller gets no signal.
    if (!com.google.firebase.analytics.connector.internal.b_2.a(origin)) {
      return;
    }
    if (!com.google.firebase.analytics.connector.internal.b_2.a(name, parameters)) {
      return;
    }

    if (!com.google.firebase.analytics.connector.internal.b_2.a(origin, name, parameters)) {
      return;
    }

    appMeasurement.logEventInternal(origin, name, parameters);
  }

  @Override
  public void setUserProperty(String origin, String name, Object value) {
    // A failed check drops the user property silently, as for events.
    if (!com.google.firebase.analytics.connector.internal.b_2.a(origin)) {
      return;
    }

    if (!com.google.firebase.analytics.connector.internal.b_2.a(origin, name)) {
      return;
    }

    appMeasurement.setUserPropertyInternal(origin, name, value);
  }
}
