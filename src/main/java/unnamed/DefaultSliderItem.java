package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/** Slider item whose view is a single image, from a resource or loaded from a URL. */
public class DefaultSliderItem extends SliderItem {

    private ImageView view;

    public DefaultSliderItem(Context context) {
        super(context);
    }

    /** Built once; later calls return the same view. */
    @Override
    public View getView() {
        if (view == null) {
            view = new ImageView(context);
            view.setScaleType(scaleMode.scaleType);
            if (imageUrl != null) {
                ImageLoader.with(context).load(imageUrl).into(view);
            } else if (imageResource != 0) {
                view.setImageResource(imageResource);
            }
            bindClick(view);
        }
        return view;
    }
}
