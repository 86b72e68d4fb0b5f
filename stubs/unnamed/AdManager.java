// Stand-in for the social login manager: release() logs out of the stand-in login, nothing remote.
package unnamed;

/** Login manager of the stand-in. It only remembers whether someone is logged in. */
public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    private boolean loggedIn;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** Logs out. */
    public void release() {
        loggedIn = false;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** For tests: marks someone as logged in (or not). */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
