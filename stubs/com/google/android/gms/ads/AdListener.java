package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener: every event does nothing unless overridden.
 * a() loaded, a(int) failed with an error code, b() opened, c() closed, d() left the app,
 * e() clicked, f() impression.
 */
public abstract class AdListener {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void f() {
    }
}
