// Stand-in for the ads library's MobileAds: initialisation does nothing, there is no ad network here.
package com.google.android.gms.ads;

import android.content.Context;

/** Ads entry point of the stand-in. */
public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
