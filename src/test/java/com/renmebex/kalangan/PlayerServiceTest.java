/*
 * Robolectric tests that drive the music player service through its binder, the object in the
 * service's binder field. Each test stores chapter rows for one book and registers track files of
 * a chosen length with ShadowMediaPlayer. It then calls play, which builds the playlist, and
 * playChapterAt, which starts playback. Checks cover the shadow player's data source, position and
 * state, and the latest toast. They also cover stored bookmarks and highlights, the posted
 * notification and its action intents, and the headset-unplug and ringing broadcasts.
 * Started-service intents are only recorded by Robolectric, so deliverStartedService hands them
 * back to onStartCommand by hand.
 */
package com.renmebex.kalangan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.renmebex.kalangan.musicplayer.MusicPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import unnamed.AppConstants;
import unnamed.AppDataStore;
import unnamed.MediaInfo;
import unnamed.MusicPlayerService2;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest extends KalanganTest {

    /**
     * Book name shared by every stored chapter row and by the folder of its track files.
     */
    static final String BOOK = "Book A";
    /**
     * Rebuilt before each test, so no playlist, repeat mode or media player state carries over
     * between tests.
     */
    MusicPlayerService service;
    MusicPlayerService2 player;

    @Before
    public void startService() {
        // create() runs onCreate only; the service is neither bound nor started, so tests call
        // binder methods and onStartCommand directly.
        service = Robolectric.buildService(MusicPlayerService.class).create().get();
        player = service.binder;
    }

    /** Stores a chapter of BOOK; with a length above 0 its track file is made too. */
    String chapter(String title, int length) throws Exception {
        // Title "1" gives file name "f1" and file id "id1"; downloaded set to 1 marks the row as
        // downloaded.
        ContentValues row = new ContentValues();
        row.put("book_name", BOOK);
        row.put("title", title);
        row.put("file_name", "f" + title);
        row.put("file_id", "id" + title);
        row.put("artist", "Reader");
        row.put("downloaded", 1);
        new AppDataStore(app()).db().insert("tracks", null, row);
        // The path is built even for length 0, so such a chapter returns a path whose file never
        // exists, which is how the tests model a missing track.
        File file = new File(app().getExternalFilesDir(null), ".system data/SO/android/secured/" + BOOK + "/f" + title + ".sof");
        if (length > 0) {
            file.getParentFile().mkdirs();
            file.createNewFile();
            // Registers the duration in milliseconds and a preparation delay of 0 for this data
            // source, so the shadow player accepts it and reports that length.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(length, 0));
        }
        return file.getAbsolutePath();
    }

    void assertPlays(String path) throws Exception {
        assertTrue(player.isPlayerPlaying());
        // Comparing data sources proves which chapter's file is loaded, not just that something
        // plays.
        assertEquals(DataSource.toDataSource(path), shadowOf(service.mediaPlayer).getDataSource());
    }

    int position() throws Exception {
        // Runs pending main-looper work first so that seeks and player callbacks have taken effect
        // before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        return player.getCurrentPosition();
    }

    void deliverStartedService() {
        // Takes the oldest recorded startService call and checks it targets the music service
        // before running it.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(MusicPlayerService.class.getName(), started.getComponent().getClassName());
        service.onStartCommand(started, 0, 1);
    }

    @Test
    public void playBuildsPlaylistOfBookAndSkipsMissingFiles() throws Exception {
        String one = chapter("1", 60000);
        chapter("2", 0);
        String three = chapter("3", 60000);
        chapter("4", 0);

        // The playlist holds all four rows, including those without files, so chapter "2" sits at
        // index 1.
        assertTrue(player.play(BOOK, "2", 0, 0, 0, 0));
        assertEquals(1, player.getCurrentIndex());
        // Chapter 2's file is missing, so playback moves on to chapter 3.
        player.playChapterAt(1);
        assertPlays(three);
        assertEquals("3", player.getTrackInfo()[1]);
        // Backward moves also skip chapter 2, landing on chapter 1.
        player.previous();
        assertPlays(one);
        player.next();
        assertPlays(three);
        // Chapter 4 is missing and is the last, so playback ends with the index left on it (3).
        player.next();
        assertFalse(player.isPlaying());
        assertEquals(3, player.getCurrentIndex());
        // One step from mode 0 gives mode 1, under which playback wraps from the missing last
        // chapter round to chapter 1.
        player.cycleRepeatMode();
        player.playChapterAt(3);
        assertPlays(one);
        assertFalse(player.play("Other book", "1", 0, 0, 0, 0));
        // A book name carrying the assets prefix is accepted, and getBookName reports it without
        // the prefix.
        assertTrue(player.play(AppConstants.Assets.SO_ASSETS + BOOK, "1", 0, 0, 0, 0));
        assertEquals(BOOK, player.getBookName());
    }

    @Test
    public void repeatWithEveryFileMissingEndsAfterOneRound() throws Exception {
        chapter("1", 0);
        chapter("2", 0);
        player.play(BOOK, "1", 0, 0, 0, 0);
        // With every file missing, even wrap-around repeat stops after one pass and shows the
        // missing-file toast, rather than looping.
        player.cycleRepeatMode();
        player.playChapterAt(0);
        player.previous();
        assertFalse(player.isPlaying());
        assertEquals(app().getString(R.string.toast_track_file_missing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookmarkPlayStartsOneTrackPlaylistAtPosition() throws Exception {
        chapter("1", 60000);
        String two = chapter("2", 60000);
        player.play(BOOK, "2", 0, 0, 0, 0);
        // Playing with a position of 20000 and book id 7 starts chapter 2 at 20 s. The next call
        // then hits the end of the playlist.
        assertTrue(player.play(BOOK, "2", 20000, 0, 7, 9));
        player.playChapterAt(player.getCurrentIndex());
        assertPlays(two);
        assertEquals(20000, position());
        player.seekTo(5000);
        assertEquals(5000, position());
        // The bookmark position stays at the requested 20000 even after seeking elsewhere.
        assertEquals(20000, player.getBookmarkPosition());
        assertEquals(7, player.getBookId());
        player.next();
        assertEquals("Last Track", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextPreviousPauseSkipAndStop() throws Exception {
        String one = chapter("1", 40000);
        String two = chapter("2", 40000);
        player.play(BOOK, "1", 0, 0, 0, 0);
        player.playChapterAt(0);
        assertPlays(one);
        assertEquals(40000, player.getDuration());
        // From 0 a forward skip lands on 30000. A second one would pass the 40000 duration, so the
        // position stays put.
        player.skipForward();
        assertEquals(30000, position());
        player.skipForward();
        assertEquals(30000, position());
        // From 30000 a backward skip reaches 0; at 0 a further backward skip stays at 0 instead of
        // going negative.
        player.skipBack();
        assertEquals(0, position());
        player.skipBack();
        assertEquals(0, position());
        player.pause();
        assertFalse(player.isPlayerPlaying());
        assertTrue(player.resume());
        assertTrue(player.isPlayerPlaying());
        player.next();
        assertPlays(two);
        // playBookmark keeps the two-chapter playlist: next reports the last track and previous
        // still reaches chapter 1.
        assertTrue(player.playBookmark(BOOK, "2", 5000));
        assertPlays(two);
        assertEquals(5000, position());
        player.next();
        assertEquals("Last Track", ShadowToast.getTextOfLatestToast());
        player.previous();
        assertPlays(one);
        player.previous();
        assertEquals("First Track", ShadowToast.getTextOfLatestToast());
        player.stop();
        assertFalse(player.isPlayerPlaying());
        assertFalse(player.isPlaying());
        // destroy clears the playlist (index -1, no track info), while onDestroy releases the
        // media player, leaving it in the END state.
        player.destroy();
        assertEquals(-1, player.getCurrentIndex());
        assertNull(player.getTrackInfo());
        service.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(service.mediaPlayer).getState());
    }

    @Test
    public void repeatModeDecidesWhereCompletionGoes() throws Exception {
        String one = chapter("1", 40000);
        String two = chapter("2", 40000);
        player.play(BOOK, "1", 0, 0, 0, 0);
        player.playChapterAt(0);
        int[] cycle = new int[3];
        // Three cycles from mode 0 visit 1, 2 and back to 0.
        for (int i = 0; i < 3; i++) {
            player.cycleRepeatMode();
            cycle[i] = player.getRepeatState();
        }
        assertEquals("[1, 2, 0]", Arrays.toString(cycle));
        player.toggleRepeatChapter();
        assertEquals(2, player.getRepeatState());
        player.toggleRepeatChapter();
        assertEquals(0, player.getRepeatState());

        // Idling just past the 40000 ms duration lets chapter 1 complete; in mode 0 completion
        // advances to chapter 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40001));
        assertPlays(two);
        // At the last chapter in mode 0, completion stops playback and leaves the index on chapter
        // 2 (1).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40001));
        assertFalse(player.isPlayerPlaying());
        assertEquals(1, player.getCurrentIndex());
        player.cycleRepeatMode();
        // Mode 1 sends completion of the last chapter back to the first; mode 2, reached next,
        // replays the current chapter at index 0.
        service.onCompletion(service.mediaPlayer);
        assertPlays(one);
        player.cycleRepeatMode();
        service.onCompletion(service.mediaPlayer);
        assertPlays(one);
        assertEquals(0, player.getCurrentIndex());
    }

    @Test
    public void bookmarksAndHighlightsAreStoredAndFoundByPosition() throws Exception {
        chapter("1", 90000);
        player.play(BOOK, "1", 0, 0, 0, 0);
        // Before playChapterAt nothing is loaded, so the bookmark is refused.
        assertFalse(player.addBookmark(5000, 0));
        player.playChapterAt(0);
        assertTrue(player.addBookmark(5000, 0));
        // A second bookmark at the same position is refused with the bookmark-exists toast.
        assertFalse(player.addBookmark(5000, 0));
        assertEquals(app().getString(R.string.txt_bookmark_exits), ShadowToast.getTextOfLatestToast());
        assertTrue(player.addBookmark(6000, 0));
        AppDataStore store = new AppDataStore(app());
        assertTrue(store.hasBookmark(1, 6000));

        assertTrue(player.addHighlight(10000, 20000, 0));
        // The note is written straight into the highlights table because addHighlight takes none.
        store.db().execSQL("UPDATE highlights SET note = 'a note'");
        player.playChapterAt(0);
        player.seekTo(15000);
        // Reading the position idles the looper so the seek is applied before the highlight
        // lookup.
        position();
        MediaInfo highlight = player.getCurrentHighlight();
        // At 15000, inside 10000..20000, the highlight's bounds come back formatted as
        // hours:minutes:seconds.
        assertEquals("0:00:10", highlight.getStartPosition());
        assertEquals("0:00:20", highlight.getEndPosition());
        assertEquals("a note", player.getHighlightNote());
        player.seekTo(25000);
        position();
        // Outside any highlight the result is not null: its start is empty and it still carries
        // the chapter title, while the note is null.
        assertEquals("", player.getCurrentHighlight().getStartPosition());
        assertEquals("1", player.getCurrentHighlight().getChapterTitle());
        assertNull(player.getHighlightNote());
    }

    @Test
    public void notificationShowsChapterAndItsButtonsDriveThePlayer() throws Exception {
        String one = chapter("1", 40000);
        String two = chapter("2", 40000);
        player.play(BOOK, "1", 0, 0, 0, 0);
        player.playChapterAt(0);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id the service's notifier posts under; its title is
        // the chapter and its text the book.
        Notification shown = shadowOf(manager).getNotification(service.notifier.notificationId);
        assertEquals("1", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(BOOK, shown.extras.getString(Notification.EXTRA_TEXT));

        // Actions are used in the order 0 previous, 1 play/pause toggle, 2 next; their saved
        // intents are sent to onStartCommand as if tapped.
        service.onStartCommand(shadowOf(shown.actions[2].actionIntent).getSavedIntent(), 0, 1);
        assertPlays(two);
        // The notification is fetched again after changing chapter because the service reposts it.
        shown = shadowOf(manager).getNotification(service.notifier.notificationId);
        service.onStartCommand(shadowOf(shown.actions[1].actionIntent).getSavedIntent(), 0, 1);
        assertFalse(player.isPlayerPlaying());
        service.onStartCommand(shadowOf(shown.actions[1].actionIntent).getSavedIntent(), 0, 1);
        assertPlays(two);
        service.onStartCommand(shadowOf(shown.actions[0].actionIntent).getSavedIntent(), 0, 1);
        assertPlays(one);
        assertEquals("1", shadowOf(manager).getNotification(service.notifier.notificationId).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pauseRequestsHeadsetUnplugAndCallsPausePlayback() throws Exception {
        chapter("1", 40000);
        player.play(BOOK, "1", 0, 0, 0, 0);
        player.playChapterAt(0);
        // An intent carrying only the toggle action pauses playing audio.
        service.onStartCommand(new Intent().putExtra(AppConstants.IntentExtras.extraAction, AppConstants.MediaActions.actionToggle), 0, 1);
        assertFalse(player.isPlayerPlaying());

        player.resume();
        // Headset state 1 (plugged in) starts no service. State 0 (unplugged) starts the service,
        // and playback pauses only once that intent is delivered.
        app().sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedService());
        app().sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        deliverStartedService();
        assertFalse(player.isPlayerPlaying());

        player.resume();
        // A ringing phone state likewise starts the service, which pauses playback on delivery.
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        deliverStartedService();
        assertFalse(player.isPlayerPlaying());
    }
}
