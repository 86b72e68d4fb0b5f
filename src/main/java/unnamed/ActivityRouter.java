package unnamed;

import android.app.NotificationManager;
import android.content.Context;

/** Removes the notifications the app posted (downloads, player) when a screen winds them up. */
public class ActivityRouter {

    public Context context;
    public int notificationId;

    public ActivityRouter(Context context) {
        this.context = context;
    }

    public NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Removes this router's own notification. */
    public void clear() {
        manager().cancel(notificationId);
    }

    public void clearAll() {
        manager().cancelAll();
    }
}
