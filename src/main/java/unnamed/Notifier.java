/*
 * Builds and posts the player's single ongoing notification under one id, on a low-importance
 * channel created in the constructor on Android 8 and above. Each action button carries a
 * PendingIntent that delivers an update action and the button's name to MusicPlayerService. The
 * play/pause icon is chosen from the player's state at build time, so update must be called again
 * after playback changes to refresh it.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.renmebex.kalangan.R;
import com.renmebex.kalangan.musicplayer.MusicPlayerService;

/**
 * The player's ongoing notification: chapter and book, with previous / play-pause / next buttons
 * that send their button name back to MusicPlayerService.
 */
public class Notifier {

    private static final String CHANNEL_ID = "player";

    /**
     * Public and mutable; update and cancel read whatever value is current, so changing it between
     * them leaves the earlier notification posted.
     */
    public int notificationId = 1001;

    private final Service service;
    private final NotificationManager manager;

    public Notifier(Service service) {
        this.service = service;
        manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Player", NotificationManager.IMPORTANCE_LOW));
        }
    }

    /** The notification with the given title and the player buttons. */
    public Notification buildNotification(String title) {
        // Passes null text, so only the title line shows.
        return build(title, null);
    }

    /** Posts or replaces the ongoing notification with the chapter and the book. */
    public void update(String chapterTitle, String bookName) {
        manager.notify(notificationId, build(chapterTitle, bookName));
    }

    /** Removes the notification, taking the service out of the foreground. */
    public void cancel() {
        // stopForeground(true) removes a notification posted through startForeground; the explicit
        // cancel also removes one that was only posted by update.
        service.stopForeground(true);
        manager.cancel(notificationId);
    }

    @SuppressWarnings("deprecation")
    private Notification build(String title, String text) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(service, CHANNEL_ID)
                : new Notification.Builder(service);
        builder.setSmallIcon(R.drawable.btn_play_xml)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .addAction(android.R.drawable.ic_media_previous, "Previous",
                        buttonIntent(0, AppConstants.NotificationActions.actionPrevious))
                .addAction(isPlaying() ? R.drawable.btn_pause_xml : R.drawable.btn_play_xml, "Play/Pause",
                        buttonIntent(1, AppConstants.NotificationActions.actionPlayPause))
                .addAction(android.R.drawable.ic_media_next, "Next",
                        buttonIntent(2, AppConstants.NotificationActions.actionNext));
        return builder.build();
    }

    /**
     * Distinct request codes 0, 1 and 2 keep the three PendingIntents apart: they target the same
     * service and differ only in extras, which PendingIntent matching ignores, so with one shared
     * code FLAG_UPDATE_CURRENT would make every button send the last button name.
     */
    private PendingIntent buttonIntent(int requestCode, String button) {
        Intent intent = new Intent(service, MusicPlayerService.class);
        intent.putExtra(AppConstants.IntentExtras.extraAction, AppConstants.MediaActions.actionUpdate);
        intent.putExtra(AppConstants.IntentExtras.extraButton, button);
        intent.putExtra(AppConstants.IntentExtras.extraFromNotification, true);
        return PendingIntent.getService(service, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private boolean isPlaying() {
        try {
            // MediaPlayer.isPlaying throws IllegalStateException in some player states; that case
            // is shown as paused.
            return service instanceof MusicPlayerService && ((MusicPlayerService) service).mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }
}
