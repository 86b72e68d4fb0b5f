package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * An overlay view (e.g. the terms panel) that is shown over the screen and hidden again. show()
 * and hide() report the new visibility to the callback; the initial state given to the builder is
 * applied without a report.
 */
public class IntroOverlay {

    public enum OverlayState { SHOWN, HIDDEN }

    /** Told View.VISIBLE or View.GONE when the overlay is shown or hidden. */
    public interface OverlayCallback {
        void onVisibilityChanged(int visibility);

        /** Callback with an empty body; override what is needed. */
        class SimpleOverlayCallback implements OverlayCallback {
            @Override
            public void onVisibilityChanged(int visibility) {
            }
        }
    }

    private final View target;
    private final OverlayCallback callback;

    IntroOverlay(View target, OverlayState state, final int radius, boolean focusable, OverlayCallback callback) {
        this.target = target;
        this.callback = callback;
        target.setFocusable(focusable);
        if (radius > 0) {
            target.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            target.setClipToOutline(true);
        }
        target.setVisibility(state == OverlayState.SHOWN ? View.VISIBLE : View.GONE);
    }

    public void show() {
        target.setVisibility(View.VISIBLE);
        target.bringToFront();
        target.setClickable(true);
        report(View.VISIBLE);
    }

    public void hide() {
        target.setVisibility(View.GONE);
        report(View.GONE);
    }

    private void report(int visibility) {
        if (callback != null) {
            callback.onVisibilityChanged(visibility);
        }
    }
}
