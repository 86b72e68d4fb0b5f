/*
 * Collects the settings for an IntroOverlay and passes them in one call to its package-private
 * constructor, which applies them at once. Unless changed, the overlay starts hidden, unfocusable,
 * with square corners and no listener.
 */
package unnamed;

import android.view.View;

/** Builds an IntroOverlay around a target view. */
public class IntroOverlayBuilder {

    private final View target;
    private IntroOverlay.OverlayState state = IntroOverlay.OverlayState.HIDDEN;
    /**
     * Zero or negative leaves the view's outline and clipping untouched; only a positive value
     * rounds the corners.
     */
    private int radius;
    private boolean focusable;
    private IntroOverlay.OverlayCallback listener;

    public IntroOverlayBuilder(View target) {
        this.target = target;
    }

    public IntroOverlayBuilder setState(IntroOverlay.OverlayState state) {
        this.state = state;
        return this;
    }

    /** Corner radius of the overlay, in px. */
    public IntroOverlayBuilder setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public IntroOverlayBuilder setFocusable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    public IntroOverlayBuilder setListener(IntroOverlay.OverlayCallback listener) {
        this.listener = listener;
        return this;
    }

    public IntroOverlay build() {
        return new IntroOverlay(target, state, radius, focusable, listener);
    }
}
