/*
 * All callbacks are abstract here, where the library's are empty defaults that a subclass may
 * leave out.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad listener. The stand-in raises only onAdLoaded; the others are never raised.
 */
public abstract class AdListener {
    public abstract void onAdLoaded();

    public abstract void onAdFailedToLoad(int errorCode);

    public abstract void onAdOpened();

    public abstract void onAdClosed();

    public abstract void onAdLeftApplication();
}
