package com.google.android.gms.ads;

/**
 * Stand-in for the ad listener: a() the ad loaded, a(int) it failed to load; b(), c() and d() are the
 * opened, closed and left-application events, which the stand-in never raises.
 */
public abstract class a_2 {
    public abstract void a();

    public abstract void a(int errorCode);

    public abstract void b();

    public abstract void c();

    public abstract void d();
}
