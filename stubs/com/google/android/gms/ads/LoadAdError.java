// Stand-in for the ads library's LoadAdError: why an ad failed to load.
package com.google.android.gms.ads;

/** Failure of an ad load. */
public class LoadAdError {
}
