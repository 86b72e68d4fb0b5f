/*
 * Robolectric tests that drive the home screen (MainActivity) through clicks, menu items, back
 * presses and launch intents, then check which screen starts, which toast or dialog shows and what
 * app state changes. Helpers create the screen after hosting a created player service so its bind
 * has a binder to deliver, take and clear the next started intent, and seed the database, app
 * folder and media player with one downloaded track. Tests pick branches by setting static fields
 * directly (MainActivity.playerService, download tasks, pending counts), which the base class
 * resets before each test.
 */
package com.renmebex.kalangan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.renmebex.kalangan.event.EventListActivity;
import com.renmebex.kalangan.loginModule.ChangePasswordActivity;
import com.renmebex.kalangan.loginModule.LoginActivity;
import com.renmebex.kalangan.musicplayer.MusicPlayerActivity;
import com.renmebex.kalangan.musicplayer.MusicPlayerService;
import com.renmebex.kalangan.tab.AlbumDetailsActivity;
import com.renmebex.kalangan.tab.OnlineLibraryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import unnamed.AdManager;
import unnamed.AppConstants;
import unnamed.AppDataStore;
import unnamed.DialogHelper;
import unnamed.MusicPlayerService2;
import unnamed.ProviderInfo;

/** The home screen: shortcut buttons, player binding, launch routing, menu, user and exit dialogs, app folder. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends KalanganTest {

    /**
     * hostPlayerService must run before setup, because setup drives the screen through create and
     * start, where it starts and binds the player service; registering the binder afterwards would
     * leave the bind with nothing to hand over.
     */
    static MainActivity home(Intent intent) {
        hostPlayerService();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static Intent intent() {
        return new Intent(app(), MainActivity.class);
    }

    /**
     * Taking the next launch and then clearing the queue means a later call returns null unless
     * something new was started, so tests can assert null for "nothing opened".
     */
    static Intent started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).clearNextStartedActivities();
        return next;
    }

    /**
     * Returns the intent the click launched, or null when the click only toasted or did nothing.
     */
    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return started(activity);
    }

    /**
     * The class name is never null, so a null intent fails this check; it therefore also asserts
     * that some screen was started.
     */
    static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    /**
     * Only the latest toast is read, so an earlier toast with the same text still passes if
     * nothing toasted after it.
     */
    static void assertToast(int id) {
        assertEquals(app().getString(id), ShadowToast.getTextOfLatestToast());
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static File appFolder() {
        return new File(app().getExternalFilesDir(null), ".system data/SO/android/secured");
    }

    /**
     * Read with the platform default charset; tests only check that the index contains a relative
     * file path.
     */
    static String folderIndex() throws Exception {
        return new String(Files.readAllBytes(new File(appFolder(), ".sof_index").toPath()));
    }

    /**
     * Seeds one downloaded chapter in three places that must agree: a tracks row for book "Book",
     * title "Chapter 1" and file name "c1", a one-byte file at Book/c1.sof in the app folder, and
     * shadow media info for that path (60000 ms long, no preparation delay) so the player can
     * prepare it.
     */
    static void storeTrack() throws Exception {
        ContentValues row = new ContentValues();
        row.put("book_name", "Book");
        row.put("title", "Chapter 1");
        row.put("file_name", "c1");
        row.put("downloaded", 1);
        new AppDataStore(app()).db().insert("tracks", null, row);
        File file = new File(appFolder(), "Book/c1.sof");
        // Files.write does not create parent directories, so the book folder is made first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Needs storeTrack first and a bound service (home called before), because it plays through
     * the static binder; the final assert makes later steps start from a playing player.
     */
    static void playTrack() throws Exception {
        MainActivity.playerService.play("Book", "Chapter 1", 0, 0, 0, 0);
        MainActivity.playerService.playChapterAt(0);
        assertTrue(MainActivity.playerService.isPlaying());
    }

    static Intent menu(MainActivity home, int id) {
        shadowOf(home).clickMenuItem(id);
        return started(home);
    }

    /**
     * Returns the next launch made for a result, or null when the item started nothing that way.
     */
    static IntentForResult menuForResult(MainActivity home, int id) {
        shadowOf(home).clickMenuItem(id);
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /**
     * Inserts a logged-in session row under the app's session key; the user-info test reads the
     * name and email back from it.
     */
    static void logIn() {
        ContentValues row = new ContentValues();
        row.put("session_key", AppConstants.SessionKeys.sessionKey);
        row.put("first_name", "Ada");
        row.put("last_name", "Lovelace");
        row.put("email", "ada@example.org");
        new AppDataStore(app()).db().insert("session", null, row);
    }

    /**
     * The task is never executed; only its non-null presence in a static download field matters to
     * the screens' branches.
     */
    static AsyncTask<Void, Void, Void> task() {
        return new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }
        };
    }

    /** The media provider during a scan. */
    public static class ScanningProvider extends ContentProvider {
        /**
         * Answers every query with one row naming the external volume in the media-scanner column;
         * registered under the "media" authority, it makes the app see a media scan in progress.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MEDIA_SCANNER_VOLUME});
            cursor.addRow(new Object[]{"external"});
            return cursor;
        }

        /**
         * The remaining overrides do nothing; onCreate returns true so the provider counts as
         * ready.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void shortcutButtonsOpenTheirScreens() {
        MainActivity home = home(intent());
        // An intent with no source, action or flag extras must route nowhere on start.
        assertNull(started(home));
        assertScreen(OnlineLibraryActivity.class, click(home, R.id.button_library));
        assertScreen(MyAlbumsActivity.class, click(home, R.id.button_my_albums));
        Intent bookmarks = click(home, R.id.button_bookmarks);
        assertScreen(ExpandableBookmarkListActivity.class, bookmarks);
        // Bookmarks and highlights both carry "AllAlbumsActivity" as their launch source.
        assertEquals("AllAlbumsActivity", bookmarks.getStringExtra(AppConstants.IntentExtras.launchSourceExtra));
        Intent highlights = click(home, R.id.button_highlights);
        assertScreen(ExpandableHighlightListActivity.class, highlights);
        assertEquals("AllAlbumsActivity", highlights.getStringExtra(AppConstants.IntentExtras.launchSourceExtra));
        assertScreen(EventListActivity.class, click(home, R.id.image_button_event));
        // The toolbar's navigation icon is a second way into the events list.
        home.toolbar.getNavigationView().performClick();
        assertScreen(EventListActivity.class, started(home));
        assertFalse(home.toolbar.isOverflowMenuShowing());
        home.findViewById(R.id.image_button_info).performClick();
        // The overflow menu opens on a later pass of the main looper, so the looper is idled
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.toolbar.isOverflowMenuShowing());
    }

    @Test
    public void downloadButtonFollowsDownloadState() {
        MainActivity home = home(intent());
        // Each step sets exactly one download field and resets the one before it, so every click
        // sees a single condition: a pending or running old-style task opens
        // DownloadManagerActivity, a positive pending count (2 here) opens
        // DownloadManagerNewActivity, and none of them only toasts.
        DownloadManagerActivity.pendingTask = task();
        assertScreen(DownloadManagerActivity.class, click(home, R.id.button_download));
        DownloadManagerActivity.pendingTask = null;
        DownloadManagerActivity.downloadTask = task();
        assertScreen(DownloadManagerActivity.class, click(home, R.id.button_download));
        DownloadManagerActivity.downloadTask = null;
        DownloadManagerNewActivity.pendingDownloads = 2;
        assertScreen(DownloadManagerNewActivity.class, click(home, R.id.button_download));
        DownloadManagerNewActivity.pendingDownloads = 0;
        assertNull(click(home, R.id.button_download));
        assertToast(R.string.txt_no_currently_donwload);

        // With a scan in progress, even a pending task no longer opens the download manager; the
        // scan toast wins over that branch.
        ShadowContentResolver.registerProviderInternal("media", new ScanningProvider());
        DownloadManagerActivity.pendingTask = task();
        assertNull(click(home, R.id.button_download));
        assertToast(R.string.toast_media_scaning);
    }

    @Test
    public void currentlyPlayingOpensPlayerWithTrackElseToasts() throws Exception {
        MainActivity home = home(intent());
        // The bound binder is kept so it can be restored after simulating an unbound service.
        MusicPlayerService2 bound = MainActivity.playerService;
        MainActivity.playerService = null;
        assertNull(click(home, R.id.button_currently_playing));
        assertToast(R.string.toast_no_track_playing);
        MainActivity.playerService = bound;
        // A bound service with nothing playing starts nothing.
        assertNull(click(home, R.id.button_currently_playing));

        storeTrack();
        playTrack();
        Intent player = click(home, R.id.button_currently_playing);
        assertScreen(MusicPlayerActivity.class, player);
        // The -1 default tells a missing extra from the expected album id 0.
        assertEquals(0, player.getIntExtra(AppConstants.IntentExtras.albumIdExtra, -1));
        assertEquals("Book", player.getStringExtra(AppConstants.IntentExtras.titleExtra));
        assertEquals("SHORTCUT-MENU-ON-HOME-SCREEN", player.getStringExtra(AppConstants.IntentExtras.launchSourceExtra));
    }

    @Test
    public void playerServiceIsStartedBoundAndClearedOnDisconnect() {
        MusicPlayerService service = hostPlayerService();
        // Built by hand rather than through home() so the same controller can be recreated below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent()).setup();
        MainActivity home = controller.get();
        assertScreen(MusicPlayerService.class, shadowOf(app()).getNextStartedService());
        assertTrue(shadowOf(app()).getBoundServiceConnections().contains(home.serviceConnection));
        // The static field ends up equal to the binder held by the service that hostPlayerService
        // created.
        assertEquals(service.binder, MainActivity.playerService);
        // Recreating unbinds the old instance's connection and binds the new one's, so only one
        // connection stays bound.
        controller.recreate();
        assertFalse(shadowOf(app()).getBoundServiceConnections().contains(home.serviceConnection));
        assertTrue(shadowOf(app()).getBoundServiceConnections().contains(controller.get().serviceConnection));
        // The first, already unbound instance still clears the field on disconnect, because
        // playerService is static and shared by all instances.
        home.serviceConnection.onServiceDisconnected(null);
        assertNull(MainActivity.playerService);
    }

    @Test
    public void launchIntentIsRoutedOnceOnAFreshStart() {
        Intent fromSplash = intent().putExtra(AppConstants.IntentExtras.extraSource, "SplashScreenActivity");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, fromSplash).setup();
        assertScreen(OnlineLibraryActivity.class, started(controller.get()));
        // Recreation hands the same splash intent to the new instance, yet nothing starts: routing
        // happens only on a fresh start, not on a restored one.
        controller.recreate();
        assertNull(started(controller.get()));

        // The album route opens details for the named album, with "EventListActivity" as the
        // launch source.
        Intent details = started(home(intent().putExtra("action", AppConstants.ButtonConstants.albumRoute)
                .putExtra("albumName", "Sea Songs")));
        assertScreen(AlbumDetailsActivity.class, details);
        assertEquals("Sea Songs", details.getStringExtra(AppConstants.IntentExtras.albumNameExtra));
        assertEquals("EventListActivity", details.getStringExtra(AppConstants.IntentExtras.launchSourceExtra));
        // With an action extra present, the splash source no longer leads to the library:
        // "notification" opens events with the action forwarded, and an unknown action starts
        // nothing.
        Intent events = started(home(new Intent(fromSplash).putExtra("action", "notification")));
        assertScreen(EventListActivity.class, events);
        assertEquals("notification", events.getStringExtra("action"));
        assertNull(started(home(new Intent(fromSplash).putExtra("action", "other"))));
        // The flag extra opens events and sets the open-events extra to true.
        events = started(home(intent().putExtra(AppConstants.IntentExtras.extraFlag, true)));
        assertScreen(EventListActivity.class, events);
        assertTrue(events.getBooleanExtra(AppConstants.IntentExtras.openEventsExtra, false));
    }

    /** A link from outside: a VIEW + BROWSABLE intent that the package manager resolves to a screen. */
    static MainActivity link(String url) {
        // A browsable VIEW intent like a tap on a web link; resolveActivity matches it against the
        // manifest's intent filters.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app().getPackageManager().resolveActivity(view, 0);
        // setClassName makes the intent explicit and the assert requires the resolved screen to be
        // MainActivity before the screen is created with it.
        assertScreen(MainActivity.class, view.setClassName(target.activityInfo.packageName, target.activityInfo.name));
        return home(view);
    }

    @Test
    public void deepLinksOpenTheirScreens() {
        MainActivity home = link("https://www.listenapp.example/album/Clever_Fox");
        // The album path of a link opens album details.
        Intent details = shadowOf(home).getNextStartedActivity();
        assertScreen(AlbumDetailsActivity.class, details);
        // A second resume starts nothing, so a link is routed only once per screen instance.
        home.onResume();
        assertNull(started(home));
        AlbumDetailsActivity album = Robolectric.buildActivity(AlbumDetailsActivity.class, details).setup().get();
        // The details screen fetches from the web service in the background and posts to the main
        // looper, so the test waits; the toolbar shows the path segment with underscores turned
        // into spaces, while the display name comes from the fetched album.
        waitFor(() -> "Clever Fox".equals(((TextView) album.findViewById(R.id.window_title_toolbar)).getText().toString()));
        assertEquals("The Clever Fox", ((TextView) album.findViewById(R.id.txt_book_Display_Name)).getText().toString());
        assertScreen(OnlineLibraryActivity.class, started(link("https://www.listenapp.example/library")));
        // An events path and the bare root open nothing.
        assertNull(started(link("https://www.listenapp.example/events/x")));
        assertNull(started(link("https://www.listenapp.example/")));
    }

    @Test
    public void exitDialogQuitsMinimisesAndRates() throws Exception {
        MainActivity home = home(intent());
        // With nothing playing or downloading, back shows the plain exit message; the neutral
        // button moves the task to the back instead of finishing.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.text_download_message), text(dialog, R.id.download_dialog_msg));
        dialog.findViewById(R.id.btn_nutral).performClick();
        assertTrue(shadowOf(home).isTaskMovedToBack());

        home.onBackPressed();
        // The rate link stores the rate-us flag and opens the app's store listing.
        ShadowDialog.getLatestDialog().findViewById(R.id.textviewRateUs).performClick();
        assertTrue(new DialogHelper().getBoolean(home, AppConstants.RatePrefKeys.rateUsKey));
        assertEquals("market://details?id=com.renmebex.kalangan", started(home).getDataString());

        storeTrack();
        playTrack();
        DownloadManagerActivity.pendingTask = task();
        DownloadManagerNewActivity.pendingDownloads = 2;
        // With a track playing and downloads pending, the exit dialog switches to the cancel
        // warning; confirming stops playback, clears the pending task and count, rewrites the
        // folder index with the track's file and finishes the screen.
        home.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.txt_donwloading_cancel), text(dialog, R.id.download_dialog_msg));
        dialog.findViewById(R.id.btn_positive).performClick();
        assertFalse(MainActivity.playerService.isPlaying());
        assertNull(DownloadManagerActivity.pendingTask);
        assertEquals(0, DownloadManagerNewActivity.pendingDownloads);
        assertTrue(folderIndex().contains("Book/c1.sof"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void createMakesEncodedAppFolderAndCountsLaunches() throws Exception {
        storeTrack();
        home(intent());
        // Creating the screen makes the app folder with a .nomedia marker, an index listing stored
        // files and a second index file.
        assertTrue(new File(appFolder(), ".nomedia").exists());
        assertTrue(folderIndex().contains("Book/c1.sof"));
        assertTrue(new File(appFolder(), ".sox_index").exists());
        // The launch count starts from the default 0 and each create adds one: 1 after the first
        // screen, 2 after the second.
        assertEquals(1, new DialogHelper().getInt(app(), AppConstants.RatePrefKeys.launchCountKey, 0));
        home(intent());
        assertEquals(2, new DialogHelper().getInt(app(), AppConstants.RatePrefKeys.launchCountKey, 0));
    }

    @Test
    public void withoutStorageTheScreenToastsAndFinishes() {
        // Without mounted storage the screen toasts and finishes during create.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainActivity home = home(intent());
        assertToast(R.string.toast_external_storage_not_avalibale);
        assertTrue(home.isFinishing());
    }

    @Test
    public void optionsMenuOpensItsPages() {
        MainActivity home = home(intent());
        assertScreen(AboutUsActivity.class, menu(home, R.id.menu_about));
        // The more-apps, help, privacy and terms items open their pages as view intents with the
        // shown data.
        assertEquals("market://search?q=pub:Sonic Octaves Pvt. Ltd.", menu(home, R.id.menu_more_app).getDataString());
        assertEquals("http://helpdesk.example/support", menu(home, R.id.menu_help).getDataString());
        assertTrue(menu(home, R.id.privacy_policy).getDataString().endsWith("/privacypolicy.html"));
        assertTrue(menu(home, R.id.termsAndConditions).getDataString().endsWith("/terms.html"));
        // The data must be the publisher URL followed by "?=" and one or more digits.
        assertTrue(menu(home, R.id.publisherLogin).getDataString().matches(AppConstants.publisherUrl + "\\?=\\d+"));
        // Sharing opens a chooser that wraps a send intent whose text includes the app label.
        Intent share = menu(home, R.id.shear_app);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(home.getString(R.string.app_label)));
        // The rate item opens the store listing and stores the same rate-us flag as the exit
        // dialog's rate link.
        assertEquals("market://details?id=com.renmebex.kalangan", menu(home, R.id.rateUs).getDataString());
        assertTrue(new DialogHelper().getBoolean(home, AppConstants.RatePrefKeys.rateUsKey));
    }

    @Test
    public void accountItemsFollowTheSessionAndToastResults() {
        MainActivity home = home(intent());
        // Logged out, change password starts nothing for a result, and user info opens a screen
        // for result with code 888, the same code the login item uses.
        assertNull(menuForResult(home, R.id.menuItemChangePassword));
        assertEquals(888, menuForResult(home, R.id.action_userinfo).requestCode);
        IntentForResult login = menuForResult(home, R.id.menuItemLogin);
        assertScreen(LoginActivity.class, login.intent);
        assertEquals(888, login.requestCode);
        // An OK result carrying a message extra is shown as a toast with that exact text.
        shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra(AppConstants.IntentExtras.messageExtra, "Welcome"));
        assertEquals("Welcome", ShadowToast.getTextOfLatestToast());

        // Once a session row exists, the login item starts nothing and change password opens its
        // screen with code 777.
        logIn();
        assertNull(menuForResult(home, R.id.menuItemLogin));
        IntentForResult change = menuForResult(home, R.id.menuItemChangePassword);
        assertScreen(ChangePasswordActivity.class, change.intent);
        assertEquals(777, change.requestCode);
    }

    @Test
    public void userInfoDialogShowsSessionAndLogsOut() throws Exception {
        logIn();
        // The signed-in user has a single provider whose id is "google.com"; the lambda implements
        // ProviderInfo.
        FirebaseAuth.setCurrentUser(new FirebaseUser(Collections.<ProviderInfo>singletonList(() -> "google.com")));
        AdManager.getInstance().setLoggedIn(true);
        storeTrack();
        MainActivity home = home(intent());
        playTrack();
        DownloadManagerActivity.pendingTask = task();
        DownloadManagerNewActivity.pendingDownloads = 2;
        shadowOf(home).clickMenuItem(R.id.action_userinfo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog labels each session field: first name, last name and email.
        assertEquals("Name: Ada", text(dialog, R.id.textViewFirstName));
        assertEquals("Last name: Lovelace", text(dialog, R.id.textViewLastName));
        assertEquals("Email: ada@example.org", text(dialog, R.id.textViewEmail));
        // The neutral button starts an activity for result with code 777, the change-password
        // code.
        dialog.findViewById(R.id.btn_nutral).performClick();
        assertEquals(777, shadowOf(home).getNextStartedActivityForResult().requestCode);

        shadowOf(home).clickMenuItem(R.id.action_userinfo);
        // The positive button logs out everywhere the test can see: the session store, the ad
        // manager, playback, both download states, then a success toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertFalse(new AppDataStore(app()).isLoggedIn());
        assertFalse(AdManager.getInstance().isLoggedIn());
        assertFalse(MainActivity.playerService.isPlaying());
        assertNull(DownloadManagerActivity.pendingTask);
        assertEquals(0, DownloadManagerNewActivity.pendingDownloads);
        assertToast(R.string.toast_logout_success);
    }
}
