package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the interstitial ad service: loading an ad succeeds at once, and showing it opens a
 * plain dialog that names the ad unit.
 */
public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad: the stand-in has one ready at once. */
    public void loadAd(AdRequest request) {
        if (listener != null) listener.onAdLoaded();
    }

    /**
     * Shows a dialog even when loadAd was never called, where the library shows nothing until an
     * ad has loaded.
     */
    public void show() {
        new AlertDialog.Builder(context).setTitle("Ad").setMessage(adUnitId).show();
    }
}
