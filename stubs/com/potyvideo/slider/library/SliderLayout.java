// Stand-in for the slider library's SliderLayout: a small working slider showing the items added to it.
package com.potyvideo.slider.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.CustomSliderAnimation;
import unnamed.SliderItem;

/**
 * Shows one slider item's view at a time and moves on to the next every {@code duration} ms while
 * it is attached and holds more than one item. The app calls its members by their short names:
 * l() removes all items, c(item) adds one.
 */
public class SliderLayout extends FrameLayout {

    /** Page transformers. */
    public enum g { Accordion }

    /** Indicator positions. */
    public enum f { Center_Bottom }

    private final List<SliderItem> items = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int current;
    private long duration = 4000;
    private boolean attached;
    private CustomSliderAnimation animation;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            current = (current + 1) % items.size();
            showCurrent();
            handler.postDelayed(this, duration);
        }
    };

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Removes all slider items. */
    public void l() {
        items.clear();
        current = 0;
        showCurrent();
        restartCycle();
    }

    /** Adds a slider item; the first one is shown at once. */
    public void c(SliderItem item) {
        items.add(item);
        if (items.size() == 1) {
            current = 0;
            showCurrent();
        }
        restartCycle();
    }

    /** The page transformer is not drawn. */
    public void setPresetTransformer(g transformer) {
    }

    /** The indicator is not drawn. */
    public void setPresetIndicator(f indicator) {
    }

    public void setCustomAnimation(CustomSliderAnimation animation) {
        this.animation = animation;
    }

    /** Time each item stays on screen, in ms. */
    public void setDuration(long duration) {
        this.duration = duration;
        restartCycle();
    }

    /** The items held, in order. */
    public List<SliderItem> getItems() {
        return Collections.unmodifiableList(items);
    }

    /** The item on screen, or null when there is none. */
    public SliderItem getCurrentItem() {
        return items.isEmpty() ? null : items.get(current);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        restartCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    private void showCurrent() {
        removeAllViews();
        if (items.isEmpty()) {
            return;
        }
        View view = items.get(current).getView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (animation != null) {
            animation.animateIn(view);
        }
    }

    private void restartCycle() {
        handler.removeCallbacks(advance);
        if (attached && items.size() > 1 && duration > 0) {
            handler.postDelayed(advance, duration);
        }
    }
}
