package unnamed;

/** Session helper held by the library screen. */
public class SessionHelper {
}
