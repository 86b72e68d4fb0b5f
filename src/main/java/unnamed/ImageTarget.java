package unnamed;

import android.widget.ImageView;

/** The ImageView an image request loads into. */
public class ImageTarget<T> {

    private final ImageView view;

    public ImageTarget(ImageView view) {
        this.view = view;
    }

    public ImageView getView() {
        return view;
    }
}
