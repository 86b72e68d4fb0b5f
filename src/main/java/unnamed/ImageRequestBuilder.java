/*
 * The setters only store options and return the builder, and into() does the work, returning the
 * target before a remote load ends. Requests share the static memory cache and the three-thread
 * pool. deliver and fail read the builder's listener and image ids on the main thread when the
 * result arrives.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One image request being set up. into() shows the placeholder, fetches the URL on a background
 * thread, and on the main thread sets the image and tells the listener (or sets the error image
 * and reports the failure). With CacheStrategy.ALL a decoded image is kept in a small in-memory
 * cache and a later request for the same URL is answered from it at once.
 */
public class ImageRequestBuilder<T> {

    /**
     * The cache is bounded by bytes, not entries: sizeOf counts each bitmap against the 8 MiB
     * limit and the least recently used bitmaps are evicted beyond it. Example: a 1000x1000
     * ARGB_8888 bitmap takes 4,000,000 bytes, so two fit in 8,388,608 but a third evicts the
     * oldest.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * At most three downloads run at once and later ones wait in the pool's queue; daemon threads
     * do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context context;
    private final String url;
    /**
     * Unless diskCacheStrategy(ALL) is set, the memory cache is neither read nor filled.
     */
    private CacheStrategy cacheStrategy = CacheStrategy.NONE;
    /**
     * Zero, the default, means no placeholder or error image is set.
     */
    private int placeholderId;
    private int errorId;
    private ImageLoadListener<T> listener;

    ImageRequestBuilder(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public ImageRequestBuilder<T> diskCacheStrategy(CacheStrategy strategy) {
        cacheStrategy = strategy;
        return this;
    }

    /** All requests share one queue, so the priority changes nothing. */
    public ImageRequestBuilder<T> priority(Priority priority) {
        return this;
    }

    public ImageRequestBuilder<T> placeholder(int resId) {
        placeholderId = resId;
        return this;
    }

    public ImageRequestBuilder<T> error(int resId) {
        errorId = resId;
        return this;
    }

    public ImageRequestBuilder<T> listener(ImageLoadListener<T> listener) {
        this.listener = listener;
        return this;
    }

    /** Starts the load into the view. Must be called on the main thread. */
    public ImageTarget<T> into(ImageView view) {
        final ImageTarget<T> target = new ImageTarget<>(view);
        final Handler main = new Handler(Looper.getMainLooper());
        // A cache hit is delivered synchronously, before into() returns, and skips the
        // placeholder. The null check is needed because LruCache rejects null keys.
        Bitmap cached = cacheStrategy == CacheStrategy.ALL && url != null ? CACHE.get(url) : null;
        if (cached != null) {
            deliver(target, cached, DataSource.MEMORY_CACHE);
            return target;
        }
        if (placeholderId != 0) {
            view.setImageResource(placeholderId);
        }
        // An empty or null URL fails at once on the calling thread, after any placeholder was set,
        // so the error image replaces it.
        if (url == null || url.isEmpty()) {
            fail(target, new LoadError("No image URL"));
            return target;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap fetched = null;
                LoadError problem = null;
                // Both kinds of failure become a LoadError: a null from decoding, meaning the data
                // could not be read as an image, and any exception from the connection.
                try {
                    fetched = fetch(url);
                    if (fetched == null) {
                        problem = new LoadError("Could not decode image from " + url);
                    }
                } catch (Exception e) {
                    problem = new LoadError("Could not load " + url + ": " + e.getMessage(), e);
                }
                final Bitmap bitmap = fetched;
                final LoadError error = problem;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            if (cacheStrategy == CacheStrategy.ALL) {
                                CACHE.put(url, bitmap);
                            }
                            deliver(target, bitmap, DataSource.REMOTE);
                        } else {
                            fail(target, error);
                        }
                    }
                });
            }
        });
        return target;
    }

    private static Bitmap fetch(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // Any status other than 200 is thrown. For example, a 404 throws "HTTP 404", which the
            // worker wraps as "Could not load <url>: HTTP 404".
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new LoadError("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } finally {
            // Disconnect runs after the stream is closed, whether decoding returned or threw.
            connection.disconnect();
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(ImageTarget<T> target, Bitmap bitmap, DataSource source) {
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // The drawable is cast to T unchecked. When there is no listener, or the listener returns
        // false, the image is set on the view.
        if (listener == null || !listener.onResourceReady((T) drawable, url, target, source, true)) {
            target.getView().setImageDrawable(drawable);
        }
    }

    private void fail(ImageTarget<T> target, LoadError error) {
        // When the listener declines and no error id is set, the view keeps what it showed before,
        // such as the placeholder.
        if (listener == null || !listener.onLoadFailed(error, url, target, true)) {
            if (errorId != 0) {
                target.getView().setImageResource(errorId);
            }
        }
    }
}
