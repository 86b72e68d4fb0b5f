/*
 * Robolectric tests of SplashScreenActivity. Each builds the activity with setup() and then
 * controls its slider fetch, an AsyncTask, and its launch delay on the main looper. The slider and
 * tab cache files in the app files directory are shared across steps, as are the default
 * SharedPreferences holding the first-launch flag and last sync date. Some tests change static
 * AppConstants fields and restore them in finally. The fetch must finish before the delay is
 * idled, which afterDelay enforces. Fetched banners are compared with the catalogue file that
 * CatalogueServer serves by default.
 */
package com.renmebex.kalangan;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import unnamed.Album;
import unnamed.ApiConfig;
import unnamed.AppConstants;
import unnamed.AppDataStore;
import webservice.CatalogueServer;

/** The splash screen's jobs: terms overlay, slider fetch, cache refresh, launch, loading and version texts. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends KalanganTest {

    /**
     * While this file exists in the files directory the activity does not fetch it: the content
     * stays as written and no sync date is stored.
     */
    private static final String SLIDER = "SliderJson.txt";
    /**
     * Preference key for the last sync date, written in ApiConfig's date format after a successful
     * fetch.
     */
    private static final String SYNC = AppConstants.IntentExtras.prefLastSyncDate;

    @Test
    public void termsOverlayDenyOrHideClosesSplashAndAgreedLaterStartSkipsIt() throws Exception {
        // An existing slider file keeps the test off the network.
        write(SLIDER, "{}");
        // No returningUser call here, so the terms overlay appears once the delay has passed.
        SplashScreenActivity denied = overlayShown();
        denied.findViewById(R.id.btn_deny).performClick();
        assertTrue(denied.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());

        SplashScreenActivity hidden = overlayShown();
        hidden.introOverlay.hide();
        assertTrue(hidden.isFinishing());

        overlayShown().findViewById(R.id.btn_agree).performClick();
        // Discards any activity the agree click started, so the next check sees only the later
        // splash's launch.
        shadowOf(app()).clearNextStartedActivities();
        AppConstants.splashEnabled = true;
        SplashScreenActivity later = splash(new Intent());
        afterDelay(later);
        assertEquals(View.GONE, later.findViewById(R.id.layoutAgreement).getVisibility());
        assertMainStarted();
    }

    @Test
    public void withoutSliderFileFetchStoresJsonAndSyncDateThenLaunches() throws Exception {
        returningUser();
        SplashScreenActivity splash = splash(new Intent());
        waitFor(splash::isFinishing);
        assertMainStarted();
        JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get(CatalogueServer.DEFAULT_CATALOGUE)), UTF_8));
        // The catalogue's "banners" array and the stored "BANNER" array must hold the same number
        // of entries.
        assertEquals(catalogue.getJSONArray("banners").length(), new JSONObject(read(SLIDER)).getJSONArray("BANNER").length());
        Calendar synced = new ApiConfig().parseDate(prefs().getString(SYNC, null));
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), synced.get(Calendar.YEAR));
        assertEquals(today.get(Calendar.DAY_OF_YEAR), synced.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void cachedSliderIsNotFetchedAndFailedFetchStillLaunchesAfterDelay() throws Exception {
        returningUser();
        // Before the delay passes, the main activity is not yet started even though the fetch is
        // done.
        write(SLIDER, "{\"cached\":true}");
        SplashScreenActivity cached = splash(new Intent());
        waitForFetch(cached);
        assertNull(shadowOf(app()).getNextStartedActivity());
        afterDelay(cached);
        assertMainStarted();
        assertEquals("{\"cached\":true}", read(SLIDER));
        assertFalse(prefs().contains(SYNC));

        file(SLIDER).delete();
        AppConstants.splashEnabled = true;
        String sliderUrl = AppConstants.sliderUrl;
        // The socket is closed when the try ends, so the URL points at a free local port and the
        // fetch fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConstants.sliderUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/slider";
        }
        try {
            SplashScreenActivity offline = splash(new Intent());
            waitForFetch(offline);
            assertNull(shadowOf(app()).getNextStartedActivity());
            afterDelay(offline);
            assertMainStarted();
            // A failed fetch still launches after the delay and writes no slider file.
            assertFalse(file(SLIDER).exists());
        } finally {
            AppConstants.sliderUrl = sliderUrl;
        }
    }

    @Test
    public void refreshWhenDueDeletesCachedFilesAndLibraryThenFetchesAgain() throws Exception {
        returningUser();
        write(SLIDER, "{\"old\":true}");
        write("TabData.txt", "{}");
        AppDataStore store = new AppDataStore(app());
        ArrayList<Album> albums = new ArrayList<>();
        albums.add(new Album(1, "Stored", "", "", "", "", "", "", "", "", "", "", "", 0,
                "", "", "", "", "", "", "", "", "", "", "", "", ""));
        store.saveAlbums(albums);
        Calendar lastMonthsEnd = Calendar.getInstance();
        // Lenient Calendar turns day 0 into the last day of the previous month. On the 15th the
        // sync date is then 15 days back, matching daysSinceSync.
        lastMonthsEnd.set(Calendar.DAY_OF_MONTH, 0);
        prefs().edit().putString(SYNC, new SimpleDateFormat(ApiConfig.DATE_FORMAT, Locale.US)
                .format(lastMonthsEnd.getTime())).commit();
        int daysSinceSync = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int interval = AppConstants.refreshIntervalDays;
        try {
            // An interval one day longer than the time since sync is not yet due, so cached files
            // and stored albums survive.
            AppConstants.refreshIntervalDays = daysSinceSync + 1;
            // Built through the controller so this activity can be destroyed before the next one
            // starts.
            ActivityController<SplashScreenActivity> notDue = Robolectric.buildActivity(SplashScreenActivity.class).setup();
            waitForFetch(notDue.get());
            notDue.destroy();
            assertTrue(file("TabData.txt").exists());
            assertNotNull(store.loadAlbumInfo("Stored", false));

            // With the interval equal to the days since sync, the refresh is due: the tab cache
            // and stored albums are gone as soon as setup returns. The loading text shows the
            // refresh message.
            AppConstants.refreshIntervalDays = daysSinceSync;
            SplashScreenActivity due = splash(new Intent());
            assertFalse(file("TabData.txt").exists());
            assertEquals(app().getString(R.string.toast_library_refresh), loadingText(due));
            assertNull(store.loadAlbumInfo("Stored", false));
            waitFor(due::isFinishing);
            // After the refresh the slider is fetched again and the sync date becomes today's.
            assertTrue(new JSONObject(read(SLIDER)).has("BANNER"));
            assertEquals(new ApiConfig().currentDate(), prefs().getString(SYNC, null));
        } finally {
            AppConstants.refreshIntervalDays = interval;
        }
    }

    @Test
    public void launchForwardsExtrasToMainAndBackCancelsPendingLaunch() throws Exception {
        returningUser();
        write(SLIDER, "{}");
        SplashScreenActivity backed = splash(new Intent());
        waitForFetch(backed);
        // Back after the fetch cancels the pending launch: the activity finishes and nothing
        // starts once the delay has passed.
        backed.onBackPressed();
        afterDelay(backed);
        assertTrue(backed.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());

        Intent launch = new Intent().putExtra("action", "highlights").putExtra("albumName", "Night Tales")
                .putExtra(AppConstants.IntentExtras.extraFlag, true);
        SplashScreenActivity splash = splash(launch);
        afterDelay(splash);
        Intent main = assertMainStarted();
        assertEquals("highlights", main.getStringExtra("action"));
        assertEquals("Night Tales", main.getStringExtra("albumName"));
        assertTrue(main.getBooleanExtra(AppConstants.IntentExtras.openEventsExtra, false));
        assertEquals("SplashScreenActivity", main.getStringExtra(AppConstants.IntentExtras.launchSourceExtra));
        assertTrue(splash.isFinishing());

        AppConstants.splashEnabled = true;
        // Fetches are held in a paused executor so back can be pressed while the fetch is still
        // pending; running them afterwards must not revive the launch.
        PausedExecutorService fetches = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(fetches);
        SplashScreenActivity fetching = splash(new Intent());
        fetching.onBackPressed();
        fetches.runAll();
        afterDelay(fetching);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void loadingTextFollowsCountdownAndVersionShowsManifestVersion() throws Exception {
        write(SLIDER, "{}");
        SplashScreenActivity splash = splash(new Intent());
        // The version text shows the manifest's version name.
        assertEquals("1.0", ((TextView) splash.findViewById(R.id.txt_app_version)).getText().toString());
        waitForFetch(splash);
        // Steps add up to 2, 6, 10 and 14 seconds after the fetch, each moving the loading text to
        // its next message.
        int[] secondsPassed = {2, 4, 4, 4};
        int[] texts = {R.string.txt_initalizing, R.string.txt_please_wait, R.string.txt_loading,
                R.string.txt_loading_almost_done};
        for (int i = 0; i < texts.length; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secondsPassed[i]));
            assertEquals(app().getString(texts[i]), loadingText(splash));
        }
    }

    private static SplashScreenActivity overlayShown() {
        SplashScreenActivity splash = splash(new Intent());
        View overlay = splash.findViewById(R.id.layoutAgreement);
        waitForFetch(splash);
        // The overlay stays hidden while the fetch runs and appears only once the splash delay has
        // passed.
        assertEquals(View.GONE, overlay.getVisibility());
        afterDelay(splash);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        return splash;
    }

    private static SplashScreenActivity splash(Intent intent) {
        return Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
    }

    private static void waitForFetch(SplashScreenActivity splash) {
        // Polls until the slider task reaches FINISHED; a cached slider file still runs the task.
        waitFor(() -> splash.sliderTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    private static void afterDelay(SplashScreenActivity splash) {
        waitForFetch(splash);
        // Idles the main looper by exactly the splash delay, after the fetch, which is when a
        // launch is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreenActivity.getSplashDelay()));
    }

    private static Intent assertMainStarted() {
        // Returns the intent so callers can check the extras it carries.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String loadingText(SplashScreenActivity splash) {
        return ((TextView) splash.findViewById(R.id.txt_loading)).getText().toString();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static void returningUser() {
        // With this flag set true the terms overlay is skipped; tests that leave it unset get the
        // overlay.
        prefs().edit().putBoolean("prefFirstLaunch", true).commit();
    }

    private static File file(String name) {
        return new File(app().getFilesDir(), name);
    }

    private static void write(String name, String text) throws Exception {
        Files.write(file(name).toPath(), text.getBytes(UTF_8));
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(file(name).toPath()), UTF_8);
    }
}
