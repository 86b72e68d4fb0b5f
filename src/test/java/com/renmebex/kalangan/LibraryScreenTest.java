/*
 * Robolectric tests of the online library screen (OnlineLibraryActivity), run against the local
 * web service the base class starts. Helpers start the screen and wait for its progress bar to
 * hide, then find rows by position under the main layout, banners through the slider's pager
 * adapter and snackbars by scanning the slider root. The network is switched through the shadow
 * connectivity manager, and every started screen is tracked so its slider's auto-cycle is stopped
 * after each test. Tests check the rows built, click targets, cache files and preferences.
 */
package com.renmebex.kalangan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.renmebex.kalangan.tab.AlbumDetailsActivity;
import com.renmebex.kalangan.tab.AllAlbumsActivity;
import com.renmebex.kalangan.tab.OnlineLibraryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.IntStream;

import unnamed.AppConstants;
import unnamed.AppConstants.IntentExtras;
import unnamed.AppDataStore;
import unnamed.MusicPlayerService2;

/** The library screen: load (fetched or cached), row and banner clicks, toolbar, offline state, rate banner, permission. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreenTest extends KalanganTest {

    /**
     * Row titles in display order; the main layout holds one more child than this, since row i
     * sits at child i + 1.
     */
    private static final String[] TITLES = {"CATEGORIES", "LATEST", "FEATURED", "TOP FREE", "TOP PAID"};

    private static final List<OnlineLibraryActivity> STARTED = new ArrayList<>();

    private static OnlineLibraryActivity start() {
        OnlineLibraryActivity library = Robolectric.buildActivity(OnlineLibraryActivity.class,
                new Intent(app(), OnlineLibraryActivity.class)).setup().get();
        STARTED.add(library);
        return library;
    }

    /** The slider's cycle runs on a timer of its own; stopped so that it posts nothing into later tests. */
    @After
    public void stopSliders() {
        // Clearing the list keeps screens from earlier tests out of the next test's cleanup.
        STARTED.forEach(library -> library.slider.stopAutoCycle());
        STARTED.clear();
    }

    private static OnlineLibraryActivity loaded() {
        OnlineLibraryActivity library = start();
        // A hidden progress bar marks the end of the load, whose results are posted to the main
        // looper that waitFor keeps running.
        waitFor(() -> library.progressBar.getVisibility() == View.GONE);
        // Launches made while loading are dropped so that next() sees only the ones from the
        // test's clicks.
        shadowOf(app()).clearNextStartedActivities();
        return library;
    }

    private static ViewGroup row(OnlineLibraryActivity library, int index) {
        // Child 0 of the main layout is not a row, so row 0 is child 1.
        return (ViewGroup) ((ViewGroup) library.findViewById(R.id.main_layout)).getChildAt(index + 1);
    }

    private static ViewGroup items(OnlineLibraryActivity library, int index) {
        return row(library, index).findViewById(R.id.layout_album_slider_body);
    }

    /** The slider's banners, as its view pager's adapter holds them. */
    private static SliderAdapter banners(OnlineLibraryActivity library) {
        ViewPagerEx pager = library.slider.findViewById(R.id.daimajia_slider_viewpager);
        // The pager wraps the real adapter in an InfinitePagerAdapter; the real adapter gives the
        // actual banner count, for example 3 on the online load.
        return ((InfinitePagerAdapter) pager.getAdapter()).getRealAdapter();
    }

    /** Whether the view shows a picture loaded as a bitmap more than 100 px wide. */
    private static boolean loaded(ImageView view) {
        // A drawable that is not a bitmap, or a bitmap 100 px wide or less, counts as not loaded;
        // the web pictures here are 120 px or wider.
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() > 100;
    }

    private static String title(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Intent next() {
        // Reads the application's queue, which holds launches started from the screen as well.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The action button of the snackbar showing the message, or null when none shows it. */
    private static Button snackbar(OnlineLibraryActivity library, String message) {
        ViewGroup root = library.findViewById(R.id.linear_slider_main_screen);
        for (int i = 0; i < root.getChildCount(); i++) {
            View bar = root.getChildAt(i);
            // A snackbar added under the slider root shows as a view group without an id whose
            // first child is the message text and second the action button; the first match is
            // returned.
            if (bar.getId() == View.NO_ID && bar instanceof ViewGroup && ((ViewGroup) bar).getChildAt(0) instanceof TextView
                    && message.equals(((TextView) ((ViewGroup) bar).getChildAt(0)).getText().toString())) {
                return (Button) ((ViewGroup) bar).getChildAt(1);
            }
        }
        return null;
    }

    /** Sets the active network; returns the one that was active. */
    private static NetworkInfo setNetwork(NetworkInfo info) {
        // Passing null leaves no active network, which the screen treats as offline; the old value
        // lets a test go back online.
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo old = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(info);
        return old;
    }

    @Test
    public void onlineLoadFetchesCachesAndBuildsTheRows() {
        AppDataStore store = new AppDataStore(app());
        // Two purchases exist before the load, so the test can check which albums get album info
        // stored.
        store.savePurchase("River Songs", "u1", 1, "album.river_songs", "o1", 0, 1, 1);
        store.savePurchase("Star Counting", "u1", 1, "album.star_counting", "o2", 0, 1, 1);

        OnlineLibraryActivity library = loaded();

        // A fetched load writes SliderJson.txt as its cache and sets PREF_KEY in the default
        // preferences.
        assertTrue(new File(app().getFilesDir(), "SliderJson.txt").exists());
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app()).getString(IntentExtras.PREF_KEY, null));
        assertEquals(3, banners(library).getCount());
        assertEquals(TITLES.length + 1, ((ViewGroup) library.findViewById(R.id.main_layout)).getChildCount());
        // Expected item counts per row, in TITLES order: 3 categories, 8 latest, 3 featured, 4 top
        // free, 4 top paid.
        int[] counts = {3, 8, 3, 4, 4};
        for (int i = 0; i < TITLES.length; i++) {
            assertEquals(TITLES[i], title(row(library, i), R.id.textview_album_slider_title));
            assertEquals(counts[i], items(library, i).getChildCount());
        }
        assertEquals("Stories", title(items(library, 0).getChildAt(0), R.id.textview_album_title));
        assertEquals("Rain Drum Beats", title(items(library, 1).getChildAt(0), R.id.textview_album_title));
        assertEquals("Number Garden", title(items(library, 3).getChildAt(0), R.id.textview_album_title));
        // The slider's pages (banners fitted to the page), category icons (120 px) and covers (240 px) come from
        // the web service. The pager makes its pages anew as it moves, so they are looked up on each check.
        ViewGroup pages = library.slider.findViewById(R.id.daimajia_slider_viewpager);
        // Row items are collected once; unlike pager pages they are not rebuilt, so the same views
        // can be polled.
        List<ImageView> pictures = new ArrayList<>();
        for (int i = 0; i < TITLES.length; i++) {
            for (int j = 0; j < items(library, i).getChildCount(); j++) {
                pictures.add(items(library, i).getChildAt(j).findViewById(R.id.imageview_album_picture));
            }
        }
        // Waits until every current page and every row picture holds a loaded bitmap, looking
        // pages up again on each pass.
        waitFor(() -> pages.getChildCount() > 0 && IntStream.range(0, pages.getChildCount())
                .allMatch(i -> loaded(pages.getChildAt(i).findViewById(R.id.daimajia_slider_image)))
                && pictures.stream().allMatch(LibraryScreenTest::loaded));
        ImageView banner = pages.getChildAt(0).findViewById(R.id.daimajia_slider_image);
        // The banner bitmap is exactly as wide as its view, so it was scaled to the page.
        assertEquals(banner.getWidth(), ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
        assertEquals(120, ((BitmapDrawable) pictures.get(0).getDrawable()).getBitmap().getWidth());
        assertEquals(240, ((BitmapDrawable) pictures.get(3).getDrawable()).getBitmap().getWidth());
        // Album info is stored for the two purchased albums but not for Forest Tales, which has no
        // purchase.
        assertNotNull(store.loadAlbumInfo("River Songs", false));
        assertNotNull(store.loadAlbumInfo("Star Counting", false));
        assertNull(store.loadAlbumInfo("Forest Tales", false));
    }

    @Test
    public void cachedJsonBuildsTheScreenWithoutRequestAndKeepsRowsBeforeAMissingSection() throws Exception {
        // The catalogue file is read relative to the working directory the tests run in.
        JSONObject server = new JSONObject(new String(Files.readAllBytes(new File("stubs/webservice/catalogue.json").toPath()),
                StandardCharsets.UTF_8));
        JSONObject album = server.getJSONArray("albums").getJSONObject(0);
        album.put("albumName", "Cached Album");
        JSONObject defaults = server.getJSONObject("albumDefaults");
        // Every albumDefaults key is copied into the renamed album, so the cached entry carries
        // the same default fields.
        for (Iterator<String> keys = defaults.keys(); keys.hasNext(); ) {
            String key = keys.next();
            album.put(key, defaults.get(key));
        }
        // The cache has only BANNER, CATEGORIES and LATEST; FEATURED and the later sections are
        // absent.
        JSONObject cached = new JSONObject()
                .put("BANNER", new JSONArray().put(server.getJSONArray("banners").getJSONObject(0)))
                .put("CATEGORIES", new JSONArray().put(new JSONObject().put("category", "Cached")))
                .put("LATEST", new JSONArray().put(album));
        // Writing SliderJson.txt before start makes the screen build from this cache.
        Files.write(new File(app().getFilesDir(), "SliderJson.txt").toPath(), cached.toString().getBytes(StandardCharsets.UTF_8));

        OnlineLibraryActivity library = loaded();

        assertEquals(1, banners(library).getCount());
        // Three children: the leading child plus the CATEGORIES and LATEST rows; rows stop at the
        // absent FEATURED section while those before it stay.
        assertEquals(3, ((ViewGroup) library.findViewById(R.id.main_layout)).getChildCount());
        assertEquals("Cached", title(items(library, 0).getChildAt(0), R.id.textview_album_title));
        assertEquals("LATEST", title(row(library, 1), R.id.textview_album_slider_title));
        assertEquals("Cached Album", title(items(library, 1).getChildAt(0), R.id.textview_album_title));
        // PREF_KEY stays unset, which the online test shows a fetch sets, so no request was made.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).contains(IntentExtras.PREF_KEY));
    }

    @Test
    public void rowItemsAndViewAllOpenDetailsAndAllAlbums() {
        OnlineLibraryActivity library = loaded();

        items(library, 1).getChildAt(0).performClick();
        Intent details = next();
        assertEquals(AlbumDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Album details get the album as a 27-entry string array: id, name, artist, date and
        // category first, the product key at index 11 and the price at index 26.
        String[] fields = details.getStringArrayExtra(IntentExtras.albumFieldsKey);
        assertArrayEquals(new String[]{"7", "Rain Drum Beats", "Kofi Mensah", "2024-08-05", "Music"},
                Arrays.copyOf(fields, 5));
        assertEquals(27, fields.length);
        assertEquals("album.rain_drum_beats", fields[11]);
        assertEquals("0.99", fields[26]);
        assertEquals("OnlineLibraryActivity", details.getStringExtra(IntentExtras.sourceKey));
        assertEquals("Rain Drum Beats", details.getStringExtra(IntentExtras.albumNameKey));

        // The second category item opens the all-albums list titled with that category's name.
        items(library, 0).getChildAt(1).performClick();
        Intent category = next();
        assertEquals(AllAlbumsActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("Music", category.getStringExtra(IntentExtras.SECTION_TITLE));

        // View-all filter per row in TITLES order; null means the row hides its link (LATEST and
        // FEATURED), and each shown link passes the 3 category names.
        String[] filters = {"ALL", null, null, "FREE", "PAID"};
        for (int i = 0; i < filters.length; i++) {
            View viewAll = row(library, i).findViewById(R.id.textview_album_view_all);
            assertEquals(filters[i] == null ? View.GONE : View.VISIBLE, viewAll.getVisibility());
            if (filters[i] != null) {
                viewAll.performClick();
                Intent all = next();
                assertEquals(AllAlbumsActivity.class.getName(), all.getComponent().getClassName());
                assertEquals(filters[i], all.getStringExtra(IntentExtras.FILTER_KEY));
                assertEquals(3, all.getStringArrayListExtra(IntentExtras.CATEGORIES).size());
            }
        }
    }

    @Test
    public void bannerActionsOpenUrlNothingOrAlbumByKey() {
        OnlineLibraryActivity library = loaded();
        SliderAdapter banners = banners(library);

        // The first banner has no action, so its click starts nothing.
        banners.getSliderView(0).getView().performClick();
        assertNull(next());

        banners.getSliderView(1).getView().performClick();
        // The second banner opens its link as a VIEW intent.
        Intent web = next();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.listenapp.example/offer.com", web.getDataString());

        // The third banner opens album details by album name, with "EventListActivity" as the
        // source.
        banners.getSliderView(2).getView().performClick();
        Intent details = next();
        assertEquals(AlbumDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Forest Tales", details.getStringExtra(IntentExtras.eventAlbumKey));
        assertEquals("EventListActivity", details.getStringExtra(IntentExtras.sourceKey));
    }

    @Test
    public void toolbarOpensSearchMyAlbumsToastsWithoutTrackAndFinishesOnHome() {
        // Gives the screen a bound but idle player, so the current-playing button toasts and
        // starts nothing.
        MainActivity.playerService = MusicPlayerService2.Stub.asInterface(hostPlayerService().onBind(null));
        OnlineLibraryActivity library = loaded();

        library.findViewById(R.id.searchView1_toolbar).performClick();
        Intent search = next();
        assertEquals(AllAlbumsActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra(IntentExtras.SHOW_SEARCH, false));

        library.findViewById(R.id.button_myBooks_toolbar).performClick();
        assertEquals(MyAlbumsActivity.class.getName(), next().getComponent().getClassName());

        library.findViewById(R.id.Button_Current_playing).performClick();
        assertEquals(app().getString(R.string.No_track_is_playing), ShadowToast.getTextOfLatestToast());
        assertNull(next());

        // The home button finishes the library screen instead of starting one.
        library.findViewById(R.id.Button_Home_toolbar).performClick();
        assertTrue(library.isFinishing());
    }

    @Test
    public void refreshConfirmedDeletesCachesClearsAlbumsAndReloadsButOfflineOnlyShowsSnackbar() throws Exception {
        new AppDataStore(app()).savePurchase("River Songs", "u1", 1, "album.river_songs", "o1", 0, 1, 1);
        OnlineLibraryActivity library = loaded();
        // Created after the load so the refresh's deletion of TabData.txt can be observed.
        new File(app().getFilesDir(), "TabData.txt").createNewFile();

        NetworkInfo online = setNetwork(null);
        // Offline, confirming a refresh only shows the no-internet snackbar: the cache stays and
        // the screen stays open.
        library.findViewById(R.id.Button_refresh_toolbar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertNotNull(snackbar(library, app().getString(R.string.toast_event_list_no_interNet_connection)));
        assertTrue(new File(app().getFilesDir(), "SliderJson.txt").exists());
        assertFalse(library.isFinishing());

        setNetwork(online);
        library.findViewById(R.id.Button_refresh_toolbar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.txt_refresh_library), title(dialog.getWindow().getDecorView(), R.id.download_dialog_msg));
        // Online, confirming deletes both cache files, clears stored album info, starts a new
        // library screen and finishes this one.
        dialog.findViewById(R.id.btn_positive).performClick();

        assertFalse(new File(app().getFilesDir(), "SliderJson.txt").exists());
        assertFalse(new File(app().getFilesDir(), "TabData.txt").exists());
        assertNull(new AppDataStore(app()).loadAlbumInfo("River Songs", false));
        assertEquals(OnlineLibraryActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(library.isFinishing());
    }

    @Test
    public void offlineShowsEmptyStateOpensMyAlbumsAndRetryLoads() {
        NetworkInfo online = setNetwork(null);
        // start() is used rather than loaded(), since an offline start is checked through the
        // empty state rather than the progress bar.
        OnlineLibraryActivity library = start();

        assertEquals(View.VISIBLE, library.findViewById(R.id.empty).getVisibility());
        assertEquals(app().getString(R.string.toast_event_list_no_interNet_connection), title(library.emptyLayout, R.id.txt_empty));
        // Tapping the empty state opens the user's own albums.
        library.emptyLayout.performClick();
        assertEquals(MyAlbumsActivity.class.getName(), next().getComponent().getClassName());

        setNetwork(online);
        // The snackbar shown offline acts as retry: back online, clicking it loads all rows and
        // hides the empty state.
        snackbar(library, app().getString(R.string.toast_event_list_no_interNet_connection)).performClick();
        waitFor(() -> library.progressBar.getVisibility() == View.GONE);
        assertEquals(View.GONE, library.emptyLayout.getVisibility());
        assertEquals(TITLES.length + 1, ((ViewGroup) library.findViewById(R.id.main_layout)).getChildCount());
    }

    @Test
    public void nullResponseShowsErrorSnackbarWhoseRetryLoads() {
        // A path the server does not serve gives a null response, which shows the JSON error
        // snackbar and builds no rows.
        OnlineLibraryActivity.serviceUrl = SERVER.baseUrl() + "missing";
        OnlineLibraryActivity library = start();
        String error = app().getString(R.string.error_json_null);
        waitFor(() -> snackbar(library, error) != null);
        assertEquals(1, ((ViewGroup) library.findViewById(R.id.main_layout)).getChildCount());

        OnlineLibraryActivity.serviceUrl = AppConstants.SERVICE_URL;
        // With the service URL restored, the error snackbar's retry builds all five rows.
        snackbar(library, error).performClick();
        waitFor(() -> ((ViewGroup) library.findViewById(R.id.main_layout)).getChildCount() == TITLES.length + 1);
    }

    @Test
    public void rateBannerReplacesBannersAndItsClickStoresFlagAndOpensStore() {
        // Setting the launch count to the prompt count makes the screen show a single rate banner
        // in place of the fetched ones.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putInt(AppConstants.LibraryConstants.LAUNCH_COUNT, AppConstants.LibraryConstants.RATE_PROMPT_COUNT).commit();
        OnlineLibraryActivity library = loaded();

        assertEquals(1, banners(library).getCount());
        library.slider.getCurrentSlider().getView().performClick();
        // Clicking the rate banner stores the rate flag and opens the app's store listing.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(AppConstants.LibraryConstants.RATE_APP_FLAG, false));
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.renmebex.kalangan", store.getDataString());
    }

    @Test
    public void phoneStateIsRequestedAndDenialShowsSettingsSnackbar() {
        OnlineLibraryActivity library = loaded();
        // The screen asks for phone-state permission with request code 2 once loaded.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(library).getLastRequestedPermission().requestedPermissions);
        assertEquals(2, shadowOf(library).getLastRequestedPermission().requestCode);

        // Delivering a denial for code 2 directly makes the screen show a snackbar whose SETTINGS
        // action opens this app's details page in system settings.
        library.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Button settings = snackbar(library, "To auto-pause music during phone call need permission to read phone state.");
        assertEquals("SETTINGS", settings.getText().toString());
        settings.performClick();
        Intent intent = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + app().getPackageName(), intent.getDataString());
    }
}
