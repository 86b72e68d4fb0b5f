// Stand-in for the ads library's AdListener: callbacks of an ad load, empty by default.
package com.google.android.gms.ads;

/** Told whether an ad loaded or failed; override the callbacks of interest. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
