// Stand-in for the ads library's AdView: an empty view; loadAd only keeps the request (no ad network).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Banner ad view of the stand-in. No ad ever arrives by itself; a test calls simulateLoaded or
 * simulateFailed to play the listener's part.
 */
public class AdView extends View {

    private AdRequest request;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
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

    /** For tests: reports a failed load to the listener. */
    public void simulateFailed(LoadAdError error) {
        if (listener != null) {
            listener.onAdFailedToLoad(error);
        }
    }
}
