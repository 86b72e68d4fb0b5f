package unnamed;

/** Whether loaded images are kept in the in-memory cache. */
public enum CacheStrategy {
    ALL, NONE
}
