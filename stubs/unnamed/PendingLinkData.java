// Stand-in for the deep-link library's link data: the link a launch intent carried.
package unnamed;

import android.net.Uri;

/** The deep link found in a launch intent. */
public class PendingLinkData {

    private final Uri link;

    public PendingLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
