package unnamed;

/** Priority of an image request. Kept with the request; all requests share one queue. */
public enum Priority {
    IMMEDIATE, HIGH, NORMAL, LOW
}
