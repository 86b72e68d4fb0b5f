package unnamed;

/** Where a loaded image came from. */
public enum DataSource {
    REMOTE, MEMORY_CACHE
}
