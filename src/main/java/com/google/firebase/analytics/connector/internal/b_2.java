package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

/**
 * The connector's checks, after Firebase Analytics' documented naming rules. A false drops the
 * event or user property.
 */
public final class b_2 {

  private static final String[] RESERVED_PREFIXES = {"firebase_", "google_", "ga_"};

  /** Event names that Analytics logs itself or that the SDK owning them logs. */
  private static final List<String> RESERVED_EVENTS = Arrays.asList(
      "ad_activeview", "ad_click", "ad_exposure", "ad_query", "ad_reward", "adunit_exposure",
      "app_background", "app_clear_data", "app_exception", "app_remove", "app_store_refund",
      "app_store_subscription_cancel", "app_store_subscription_convert",
      "app_store_subscription_renew", "app_update", "app_upgrade", "dynamic_link_app_open",
      "dynamic_link_app_update", "dynamic_link_first_open", "error", "first_open", "first_visit",
      "in_app_purchase", "notification_dismiss", "notification_foreground", "notification_open",
      "notification_receive", "os_update", "session_start", "session_start_with_rollout",
      "user_engagement");

  private static final List<String> RESERVED_USER_PROPERTIES = Arrays.asList(
      "first_open_time", "first_visit_time", "last_deep_link_referrer", "user_id",
      "first_open_after_install");

  private b_2() {}

  /** An origin names the SDK that logs: it may not be empty. */
  public static boolean a(String origin) {
    return origin != null && !origin.isEmpty();
  }

  /**
   * An event name and each parameter name: up to 40 characters, letters, digits and underscores,
   * starting with a letter, without a reserved prefix. At most 25 parameters, and a text value
   * of at most 100 characters.
   */
  public static boolean a(String name, Bundle parameters) {
    if (!isValidName(name, 40) || parameters.size() > 25) {
      return false;
    }
    for (String key : parameters.keySet()) {
      Object value = parameters.get(key);
      if (!isValidName(key, 40) || (value instanceof String && ((String) value).length() > 100)) {
        return false;
      }
    }
    return true;
  }

  /**
   * A reserved event is logged only by the SDK that owns it: notification events by Cloud
   * Messaging ("fcm"), dynamic link events by Dynamic Links ("fdl"), the others by none.
   */
  public static boolean a(String origin, String name, Bundle parameters) {
    if (!RESERVED_EVENTS.contains(name)) {
      return true;
    }
    if (name.startsWith("notification_")) {
      return "fcm".equals(origin);
    }
    if (name.startsWith("dynamic_link_")) {
      return "fdl".equals(origin);
    }
    return false;
  }

  /**
   * A user property name: up to 24 characters, letters, digits and underscores, starting with a
   * letter, without a reserved prefix, and not one that Analytics sets itself.
   */
  public static boolean a(String origin, String name) {
    return isValidName(name, 24) && !RESERVED_USER_PROPERTIES.contains(name);
  }

  private static boolean isValidName(String name, int maxLength) {
    if (name == null || name.length() > maxLength || !name.matches("[A-Za-z][A-Za-z0-9_]*")) {
      return false;
    }
    for (String prefix : RESERVED_PREFIXES) {
      if (name.startsWith(prefix)) {
        return false;
      }
    }
    return true;
  }
}
