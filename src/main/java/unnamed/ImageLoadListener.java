package unnamed;

/**
 * Told how an image request ended. Returning true means the listener has dealt with the result
 * itself, so the loader does not set the image (or the error image) on the target.
 */
public interface ImageLoadListener<T> {

    boolean onLoadFailed(LoadError loadError, Object model, ImageTarget<T> target, boolean isFirstResource);

    boolean onResourceReady(T resource, Object model, ImageTarget<T> target, DataSource dataSource,
            boolean isFirstResource);
}
