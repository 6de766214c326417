package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the interstitial ad service: loading an ad succeeds at once, and showing it opens a
 * plain dialog that names the ad unit.
 */
public class h {
    private final Context context;
    private String adUnitId;
    private a_2 listener;

    public h(Context context) {
        this.context = context;
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Sets the listener. */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad: the stand-in has one ready at once. */
    public void a(c_2 request) {
        if (listener != null) listener.a();
    }

    /** Shows the loaded ad. */
    public void a() {
        new AlertDialog.Builder(context).setTitle("Ad").setMessage(adUnitId).show();
    }
}
