package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's entry point. The stand-in serves no ads, so there is nothing to
 * initialise.
 */
public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
