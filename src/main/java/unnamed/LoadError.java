package unnamed;

/** Why an image could not be loaded. */
public class LoadError extends Exception {

    public LoadError(String message) {
        super(message);
    }

    public LoadError(String message, Throwable cause) {
        super(message, cause);
    }
}
