/*
 * Drives the chapter list screen for one album, named by BOOK, against rows the test writes
 * straight into the "tracks" table and against empty files created for downloaded chapters. Each
 * test fills the table, opens the screen with an intent naming the caller and the album, then
 * clicks rows, dialog buttons or menu items and checks the started intent, the latest toast, the
 * dialog or the store. Several tests steer the screen through static fields on MainActivity and
 * the download activities, setting each one just before the step it affects and clearing it
 * afterwards so that later steps reach their own checks. A player service is bound only where
 * playback or the playing chapter matters.
 */
package com.renmebex.kalangan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmebex.kalangan.musicplayer.MusicPlayerActivity;
import com.renmebex.kalangan.musicplayer.MusicPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.Album;
import unnamed.AppConstants.IntentExtras;
import unnamed.AppDataStore;
import unnamed.MusicPlayerService2;
import unnamed.PurchaseInfo;

/** The chapter list of one album, with its chapters put into the local database by the test. */
@RunWith(RobolectricTestRunner.class)
public class ChapterListTest extends KalanganTest {

    /**
     * The album name used in every place the screen looks it up: the book_name column, the folder
     * of the chapter files, the album-name extra, and the value the screen later sends as
     * EXTRA_TRACK_ID.
     */
    static final String BOOK = "Forest Tales";

    /**
     * Builds a new store on the application context on every call; the asserts show that rows
     * written through one store are seen by the screen and by later store() calls.
     */
    static AppDataStore store() {
        return new AppDataStore(app());
    }

    /**
     * Chapter n lives in the book's folder under the app's external files dir as "c" + n + ".sof",
     * so chapter 2 is c2.sof, while its row stores only "c2" as file_name.
     */
    static File file(int chapter) {
        return new File(app().getExternalFilesDir(".system data/SO/android/secured/" + BOOK), "c" + chapter + ".sof");
    }

    /**
     * Writes one chapter row titled "Chapter n"; a downloaded chapter also gets an empty file on
     * disk, so the screen's downloaded state and the later file-exists checks have something to
     * find.
     */
    static void chapter(int n, boolean downloaded) throws Exception {
        ContentValues row = new ContentValues();
        row.put("book_name", BOOK);
        row.put("title", "Chapter " + n);
        row.put("file_name", "c" + n);
        row.put("file_id", "id" + n);
        row.put("artist", "Owen Pike");
        row.put("downloaded", downloaded ? 1 : 0);
        store().db().insert("tracks", null, row);
        if (downloaded) {
            file(n).createNewFile();
        }
    }

    /**
     * The caller string picks the screen's behaviour, as the tests show with the window title and
     * with clicks made from the player screen. setup() takes the screen to resumed, and the
     * controller is returned so a test can pause it later.
     */
    static ActivityController<ChapterListActivity> controller(String caller) {
        Intent intent = new Intent(app(), ChapterListActivity.class).putExtra(IntentExtras.sourceKey, caller)
                .putExtra(IntentExtras.albumNameKey, BOOK).putExtra(IntentExtras.albumKeyExtra, "1");
        return Robolectric.buildActivity(ChapterListActivity.class, intent).setup();
    }

    static ChapterListActivity open(String caller) {
        return controller(caller).get();
    }

    /**
     * Points MainActivity.playerService at the interface view of this service's binder, so the
     * screen's calls and the test's own calls reach the same service object the test inspects.
     */
    static MusicPlayerService bind() {
        MusicPlayerService service = hostPlayerService();
        MainActivity.playerService = MusicPlayerService2.Stub.asInterface(service.onBind(null));
        return service;
    }

    /**
     * Builds the row view straight from the adapter and passes it with the row as both position
     * and id, which fires the list's item click listener without any layout pass.
     */
    static void click(ChapterListActivity screen, int row) {
        ListView list = screen.chapterList;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /**
     * Acts on the most recently shown dialog, so it must come right after the click that opens the
     * dialog.
     */
    static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /**
     * Takes the next started intent off the shadow's queue. Each call consumes one, and it returns
     * null once none is left, which is how the tests prove that nothing was started.
     */
    static Intent started(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * The screen starts album downloads for a result with request code 333 on DownloadManager. The
     * intent is returned so a test can feed a result back to the screen.
     */
    static Intent downloadFor333(Activity screen) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(333, started.requestCode);
        assertEquals(DownloadManager.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    static String text(int id) {
        return app().getString(id);
    }

    /**
     * Row 0 (downloaded) must show the downloaded icon and row 1 the download icon. The title
     * depends on the caller: "AlbumDetailsActivity" gives "Select a track to play", while
     * "DownloadManagerActivity" gives "Click to download".
     */
    @Test
    public void showsTheAlbumsChaptersWithTheirDownloadState() throws Exception {
        chapter(1, true);
        chapter(2, false);
        ChapterListActivity screen = open("AlbumDetailsActivity");
        ListView list = screen.chapterList;
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals("Chapter " + (i + 1), ((TextView) row.findViewById(R.id.textview_chapter_title)).getText());
            assertEquals(i == 0 ? R.drawable.ic_downloaded : R.drawable.ic_download, shadowOf(
                    ((ImageView) row.findViewById(R.id.imageview_chapter_state)).getDrawable()).getCreatedFromResId());
        }
        assertEquals("Select a track to play", screen.windowTitle.getText().toString());
        assertEquals("Click to download", open("DownloadManagerActivity").windowTitle.getText().toString());
    }

    /**
     * Clicking row 1 loads the album into the service with "Chapter 2" current and opens the
     * player at position 1.
     */
    @Test
    public void downloadedChapterBuildsPlaylistAndOpensPlayer() throws Exception {
        chapter(1, true);
        chapter(2, true);
        bind();
        ChapterListActivity screen = open("AlbumDetailsActivity");
        click(screen, 1);
        assertEquals("Chapter 2", MainActivity.playerService.getChapterTitle());
        assertEquals(BOOK, MainActivity.playerService.getBookName());
        Intent player = started(screen);
        assertEquals(MusicPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra(IntentExtras.EXTRA_POSITION, -1));
        assertEquals(BOOK, player.getStringExtra(IntentExtras.EXTRA_TRACK_ID));
        assertEquals("ChapterListActivity", player.getStringExtra(IntentExtras.EXTRA_CALLER));
    }

    /**
     * Registers each file with the media player shadow as 60000 ms long with no prepare delay, so
     * it can be prepared and played. Playback starts only once the player screen is built from the
     * started intent. Picking row 2 after row 1 checks that the data source moves to the later
     * pick, here c3.
     */
    @Test
    public void pickedChapterIsTheOnePlaying() throws Exception {
        MusicPlayerService service = bind();
        for (int n = 1; n <= 3; n++) {
            chapter(n, true);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file(n).getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        ChapterListActivity screen = open("AlbumDetailsActivity");
        for (int row : new int[]{1, 2}) {
            click(screen, row);
            Robolectric.buildActivity(MusicPlayerActivity.class, started(screen)).setup();
            assertTrue(service.mediaPlayer.isPlaying());
            assertEquals(DataSource.toDataSource(file(row + 1).getAbsolutePath()),
                    shadowOf(service.mediaPlayer).getDataSource());
        }
    }

    /**
     * play followed by playChapterAt(1) makes "Chapter 2" current. Row 1 then carries
     * EXTRA_MATCHES_PLAYING true, and row 0 must carry it as false, since the default of true
     * would otherwise pass.
     */
    @Test
    public void playingChapterPlayerCallerAndFailedPlaylist() throws Exception {
        chapter(1, true);
        chapter(2, true);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file(2).getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        MusicPlayerService service = bind();
        MainActivity.playerService.play(BOOK, "Chapter 2", 0, 0, 0, 0);
        MainActivity.playerService.playChapterAt(1);
        ChapterListActivity screen = open("AlbumDetailsActivity");
        click(screen, 1);
        assertTrue(started(screen).getBooleanExtra(IntentExtras.EXTRA_MATCHES_PLAYING, false));
        click(screen, 0);
        assertFalse(started(screen).getBooleanExtra(IntentExtras.EXTRA_MATCHES_PLAYING, true));

        // When the screen was opened from the player screen, a click starts nothing; it hands the
        // chosen position back as RESULT_FIRST_USER and finishes.
        ChapterListActivity fromPlayer = open(IntentExtras.CALLER_PLAYER_SCREEN);
        click(fromPlayer, 0);
        assertNull(started(fromPlayer));
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(fromPlayer).getResultCode());
        assertEquals(0, shadowOf(fromPlayer).getResultIntent().getIntExtra(IntentExtras.EXTRA_POSITION, -1));
        assertTrue(fromPlayer.isFinishing());

        // A store built on a null context makes building the playlist fail, so the click shows the
        // error toast and starts no player.
        service.database = new AppDataStore(null);
        ChapterListActivity failing = open("AlbumDetailsActivity");
        click(failing, 0);
        assertNull(started(failing));
        assertEquals(text(R.string.toast_error_building_playlist), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A chapter that is not downloaded opens a three-button dialog. Only-this starts the new
     * download manager with EXTRA_ONLY_THIS true, records the chapter in the static
     * selectedChapter and dismisses the dialog.
     */
    @Test
    public void missingChapterOffersDownloadOfOnlyThisOne() throws Exception {
        chapter(1, false);
        ChapterListActivity screen = open("AlbumDetailsActivity");
        click(screen, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.button_positive_onlythis), ((TextView) dialog.findViewById(R.id.btn_positive)).getText());
        assertEquals(text(R.string.button_nuetral_all), ((TextView) dialog.findViewById(R.id.btn_nutral)).getText());
        assertEquals(text(R.string.button_cancel), ((TextView) dialog.findViewById(R.id.btn_negative)).getText());
        clickDialog(R.id.btn_positive);
        Intent download = started(screen);
        assertEquals(DownloadManagerNewActivity.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getBooleanExtra(IntentExtras.EXTRA_ONLY_THIS, false));
        assertEquals("Chapter 1", ChapterListActivity.selectedChapter.getTitle());
        assertFalse(dialog.isShowing());
    }

    /**
     * Answers every query with a single row whose "volume" column is "external"; the remaining
     * operations return null or 0. Registered under the "media" authority, it makes the screen
     * show the media-scan message instead of starting a download.
     */
    public static class ScanningProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"volume"});
            cursor.addRow(new Object[]{"external"});
            return cursor;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Each block sets one blocking condition, clicks, and then clears the condition. An active
     * download of this very chapter blocks only-this; a pending download of the same title stops
     * the dialog from opening at all, so the latest dialog stays the same object; a current
     * download of another album blocks all-tracks; and no network blocks only-this.
     */
    @Test
    public void downloadDialogAllTracksAndWhatBlocksADownload() throws Exception {
        chapter(1, false);
        ChapterListActivity screen = open("AlbumDetailsActivity");
        click(screen, 0);
        clickDialog(R.id.btn_nutral);
        Intent all = started(screen);
        assertEquals(DownloadManagerNewActivity.class.getName(), all.getComponent().getClassName());
        assertFalse(all.getBooleanExtra(IntentExtras.EXTRA_ONLY_THIS, true));
        assertEquals(BOOK, all.getStringExtra(IntentExtras.EXTRA_TRACK_ID));

        DownloadManagerNewActivity.activeDownload = screen.chapterItems.get(0);
        click(screen, 0);
        clickDialog(R.id.btn_positive);
        assertEquals(text(R.string.toast_download_already_in_progress), ShadowToast.getTextOfLatestToast());
        DownloadManagerNewActivity.activeDownload = null;

        DownloadManagerActivity.pendingChapterDownload = "Chapter 1";
        Dialog before = ShadowDialog.getLatestDialog();
        click(screen, 0);
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(text(R.string.toast_dowload_in_progress), ShadowToast.getTextOfLatestToast());
        DownloadManagerActivity.pendingChapterDownload = null;

        DownloadManagerActivity.currentDownload = "River Songs";
        click(screen, 0);
        clickDialog(R.id.btn_nutral);
        assertEquals(text(R.string.toast_download_already_in_progress), ShadowToast.getTextOfLatestToast());
        DownloadManagerActivity.currentDownload = null;

        shadowOf((ConnectivityManager) app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(screen, 0);
        clickDialog(R.id.btn_positive);
        assertEquals(text(R.string.toast_event_list_no_interNet_connection), ShadowToast.getTextOfLatestToast());

        // The network is still off here, yet the media-scan message wins: the screen finishes and
        // starts nothing.
        Robolectric.setupContentProvider(ScanningProvider.class, "media");
        click(screen, 0);
        clickDialog(R.id.btn_positive);
        assertEquals(text(R.string.txt_media_scan_message), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertNull(started(screen));
    }

    /**
     * Checking rows opens the list's multi-choice action mode, which the list keeps in the private
     * field mChoiceActionMode. Its title counts the checked rows, e.g. "2 Selected", and the
     * delete item then opens a dialog that the given button confirms or cancels.
     */
    static void selectAndDelete(ChapterListActivity screen, int button, int... rows) {
        for (int row : rows) {
            screen.chapterList.setItemChecked(row, true);
        }
        ActionMode mode = ReflectionHelpers.getField(screen.chapterList, "mChoiceActionMode");
        assertEquals(rows.length + " Selected", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        clickDialog(button);
    }

    /**
     * Rows 0 to 3 hold chapters 1 to 4. Cancelling on row 3 deletes nothing. Confirming rows 0 and
     * 1 removes files c1 and c2 and their rows, which leaves chapters 3 and 4 (with c4 untouched),
     * so row 0 becomes the undownloaded chapter 3. Deleting it then only shows the not-downloaded
     * toast, and two rows stay.
     */
    @Test
    public void selectedChaptersAreDeletedAfterConfirm() throws Exception {
        chapter(1, true);
        chapter(2, true);
        chapter(3, false);
        chapter(4, true);
        ChapterListActivity screen = open("AlbumDetailsActivity");
        selectAndDelete(screen, R.id.btn_negative, 3);
        selectAndDelete(screen, R.id.btn_positive, 0, 1);
        assertFalse(file(1).exists());
        assertFalse(file(2).exists());
        assertTrue(file(4).exists());
        assertEquals(2, store().getChapters(BOOK).length);
        assertEquals(2, screen.chapterList.getAdapter().getCount());
        assertEquals(text(R.string.toast_data_clean_suceess), ShadowToast.getTextOfLatestToast());

        selectAndDelete(screen, R.id.btn_positive, 0);
        assertEquals(text(R.string.toast_seletec_chapter_not_downloaded), ShadowToast.getTextOfLatestToast());
        assertEquals(2, store().getChapters(BOOK).length);
    }

    /**
     * "Currently playing" only toasts while the service has nothing loaded, and opens the player
     * once play has been called.
     */
    @Test
    public void menuOpensListsPlayerHomeAndDeletesAll() throws Exception {
        chapter(1, true);
        bind();
        ChapterListActivity screen = open("AlbumDetailsActivity");
        shadowOf(screen).clickMenuItem(R.id.menu_bookmarks);
        assertEquals(ExpandableBookmarkListActivity.class.getName(), started(screen).getComponent().getClassName());
        shadowOf(screen).clickMenuItem(R.id.menu_highlights);
        assertEquals(ExpandableHighlightListActivity.class.getName(), started(screen).getComponent().getClassName());
        shadowOf(screen).clickMenuItem(R.id.menu_currently_playing);
        assertEquals(text(R.string.toast_no_chapter_playing), ShadowToast.getTextOfLatestToast());
        MainActivity.playerService.play(BOOK, "Chapter 1", 0, 0, 0, 0);
        shadowOf(screen).clickMenuItem(R.id.menu_currently_playing);
        Intent player = started(screen);
        assertEquals(MusicPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(BOOK, player.getStringExtra(IntentExtras.EXTRA_TRACK_ID));

        // Deleting everything removes the file and every row, after which getChapters returns null
        // rather than an empty array, and the screen finishes. The home item still works on the
        // finishing screen and starts MainActivity with CLEAR_TOP.
        shadowOf(screen).clickMenuItem(R.id.menu_delete);
        clickDialog(R.id.btn_positive);
        assertFalse(file(1).exists());
        assertNull(store().getChapters(BOOK));
        assertTrue(screen.isFinishing());

        shadowOf(screen).clickMenuItem(R.id.menu_home);
        Intent home = started(screen);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * With no chapters, opening the screen at once requests a "normal" album download. A RESULT_OK
     * for it reloads the list, which now has the chapter added meanwhile.
     */
    @Test
    public void emptyListStartsAlbumDownloadAndReloadsOnItsResult() throws Exception {
        ChapterListActivity screen = open("AlbumDetailsActivity");
        Intent download = downloadFor333(screen);
        assertEquals(BOOK, download.getStringExtra(IntentExtras.EXTRA_TRACK_ID));
        assertEquals("normal", download.getStringExtra(IntentExtras.EXTRA_DOWNLOAD_OPTION));
        chapter(1, true);
        shadowOf(screen).receiveResult(download, Activity.RESULT_OK, null);
        assertEquals(1, screen.chapterList.getAdapter().getCount());

        // While another album's download is pending, an empty album does not start a download; the
        // screen toasts and finishes.
        DownloadManagerActivity.pendingDownload = "River Songs";
        store().clearChapters(BOOK);
        ChapterListActivity busy = open("AlbumDetailsActivity");
        assertEquals(text(R.string.toast_download_progress), ShadowToast.getTextOfLatestToast());
        assertTrue(busy.isFinishing());
    }

    /**
     * Saves one album carrying BOOK in two of its text fields and empty strings elsewhere, then
     * sets its download status. It also adds a downloaded chapter, so that the empty-list download
     * seen at 445 does not start on open.
     */
    static void pending(String status) throws Exception {
        String s = "";
        ArrayList<Album> albums = new ArrayList<>(Collections.singletonList(new Album(1, BOOK, s, s, s, s, s, s, s, s, s,
                s, s, 0, s, s, s, s, s, s, s, s, s, s, BOOK, s, s)));
        store().saveAlbums(albums);
        store().setDownloadStatus(BOOK, status);
        chapter(1, true);
    }

    /**
     * Status "update" shows the notice with the update label. Its button requests an "update"
     * download and hides the notice.
     */
    @Test
    public void pendingUpdateShowsNoticeAndStartsTheUpdate() throws Exception {
        pending("update");
        ChapterListActivity screen = open("AlbumDetailsActivity");
        assertEquals(View.VISIBLE, screen.updateNotice.getVisibility());
        assertEquals(text(R.string.txt_update), screen.positiveButton.getText());
        screen.positiveButton.performClick();
        assertEquals("update", downloadFor333(screen).getStringExtra(IntentExtras.EXTRA_DOWNLOAD_OPTION));
        assertEquals(View.GONE, screen.updateNotice.getVisibility());
    }

    /**
     * Status "replace" asks for confirmation, then clears every chapter row, keeps the purchase
     * record field for field (all seven compared in one string) and requests a "replace" download.
     */
    @Test
    public void pendingReplaceRewritesTrackFromPurchaseAfterConfirm() throws Exception {
        pending("replace");
        store().savePurchase(BOOK, "user-1", 1, "album.forest_tales", "order-1", 10, 2, 1);
        ChapterListActivity screen = open("AlbumDetailsActivity");
        assertEquals(text(R.string.txt_replace), screen.positiveButton.getText());
        screen.positiveButton.performClick();
        clickDialog(R.id.btn_positive);
        assertNull(store().getChapters(BOOK));
        PurchaseInfo purchase = store().findPurchaseInfo(BOOK);
        assertEquals("user-1 1 album.forest_tales order-1 10 2 1", purchase.getUserId() + " " + purchase.getStatus() + " "
                + purchase.getPurchaseToken() + " " + purchase.getOrderId() + " " + purchase.getDiscountPercent() + " "
                + purchase.getQuantity() + " " + purchase.getCount());
        assertEquals("replace", downloadFor333(screen).getStringExtra(IntentExtras.EXTRA_DOWNLOAD_OPTION));
    }

    /**
     * The updateui broadcast reloads a resumed screen, going from 1 to 2 rows, and waitFor covers
     * its delivery through the main looper. After pause, the same broadcast leaves 2 rows even
     * though a third chapter now exists.
     */
    @Test
    public void updateBroadcastRefreshesTheShownList() throws Exception {
        chapter(1, true);
        ActivityController<ChapterListActivity> controller = controller("AlbumDetailsActivity");
        chapter(2, false);
        app().sendBroadcast(new Intent("com.renmebex.kalangan.updateui"));
        waitFor(() -> controller.get().chapterList.getAdapter().getCount() == 2);
        controller.pause();
        chapter(3, false);
        app().sendBroadcast(new Intent("com.renmebex.kalangan.updateui"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, controller.get().chapterList.getAdapter().getCount());
    }
}
