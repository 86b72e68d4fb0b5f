// Stand-in for the ads library's AdView: an empty view; loadAd does nothing (no ad network).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Banner ad view of the stand-in. No ad ever arrives by itself; a test calls simulateLoaded to
 * play the ad network's part.
 */
public class AdView extends View {

    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** For tests: reports a loaded ad to the listener. */
    public void simulateLoaded() {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }
}
