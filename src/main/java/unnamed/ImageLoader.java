/*
 * with() only keeps the context; each load() starts a new request builder, typed to Drawable, that
 * holds that context and the URL.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Start of an image request: {@code ImageLoader.with(context).load(url).into(imageView)}. */
public class ImageLoader {

    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageRequestBuilder<Drawable> load(String url) {
        return new ImageRequestBuilder<>(context, url);
    }
}
