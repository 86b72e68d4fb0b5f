package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * One page of the banner slider: an image (resource or URL), how it is scaled, a bundle of extra
 * data and a click listener. A click on the item's view calls the listener with the item.
 */
public abstract class SliderItem {

    /** Told when a slider item is clicked. */
    public interface OnSliderClickListener {
        void onSliderClick(SliderItem slider);
    }

    /** How the image fills the item. */
    public enum ScaleMode {
        Fit(ImageView.ScaleType.FIT_XY);

        final ImageView.ScaleType scaleType;

        ScaleMode(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
        }
    }

    protected final Context context;
    protected int imageResource;
    protected String imageUrl;
    protected ScaleMode scaleMode = ScaleMode.Fit;
    private OnSliderClickListener listener;
    private Bundle bundle;

    protected SliderItem(Context context) {
        this.context = context;
    }

    public SliderItem setImageResource(int resId) {
        imageResource = resId;
        imageUrl = null;
        return this;
    }

    public SliderItem setImageUrl(String url) {
        imageUrl = url;
        imageResource = 0;
        return this;
    }

    public SliderItem setScaleType(ScaleMode mode) {
        scaleMode = mode;
        return this;
    }

    public SliderItem setOnSliderClickListener(OnSliderClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /** The view the slider shows for this item. */
    public abstract View getView();

    /** Makes a click on the given view call the listener with this item. */
    protected void bindClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSliderClick(SliderItem.this);
                }
            }
        });
    }
}
