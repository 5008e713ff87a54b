package com.google.firebase;

/**
 * Stand-in for Firebase's data-collection change: the event payload carrying the new setting.
 */
public class a_2 {
    /** Whether data collection is now enabled. */
    public final boolean a;

    public a_2(boolean enabled) {
        this.a = enabled;
    }
}
