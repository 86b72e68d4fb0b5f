// Stand-in for the deep-link library's client: the link is the launch intent's data Uri, nothing remote.
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

/** Reads the deep link of a launch intent. */
public class DynamicLinkClient {

    private static final DynamicLinkClient INSTANCE = new DynamicLinkClient();

    private DynamicLinkClient() {
    }

    public static DynamicLinkClient getInstance() {
        return INSTANCE;
    }

    /**
     * A task that has already succeeded with the intent's data Uri as the link, or with null when
     * the intent has no data.
     */
    public Task<PendingLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        return Task.forResult(data == null ? null : new PendingLinkData(data));
    }
}
