/*
 * Drives AlbumDetailsActivity under Robolectric through its two entries: library extras carrying a
 * full field array, or an event key that makes the screen fetch the album from the test server.
 * Each test prepares rows through AppDataStore and clicks buttons. It then checks which screens
 * start, their request codes (111 purchase, 222 image download, 333 download, 555 login), and
 * where each returned result leads. waitFor polls wherever the activity finishes work
 * asynchronously.
 */
package com.renmebex.kalangan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.renmebex.kalangan.images.ImageXmlDownloaderActivity;
import com.renmebex.kalangan.loginModule.LoginActivity;
import com.renmebex.kalangan.purchase.PurchaseActivityNew;
import com.renmebex.kalangan.tab.AlbumDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConstants.IntentExtras;
import unnamed.AppDataStore;
import unnamed.DialogHelper;

/** The album details screen: both entry paths, purchase validation, purchase record and hand-offs. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailsTest extends KalanganTest {

    /**
     * Uses the same database the activity uses, so purchases saved here are seen by the screen and
     * purchases it records can be asserted.
     */
    private final AppDataStore store = new AppDataStore(app());

    /**
     * Field positions the screen reads, as these tests show: 0 album id, 1 name, 7 info with an
     * escaped line break, 8 type, 11 store product id, 13 image count, 22 narrator, 23 keywords,
     * 24 display name, 25 price. For example, album(4, name, "paid", "149", 0) gives product id
     * "album.4".
     */
    private static String[] album(int id, String name, String type, String mrp, int images) {
        return new String[]{"" + id, name, "Mira Dalton", "2024-03-10", "Stories", SERVER.baseUrl() + "images/albums/" + id
                + ".png", "", "Line one\\nLine two", type, "", "", "album." + id, "", "" + images, "", "1", "1", "1", "1",
                "1", "1", "ad-unit", "Owen Pike", "forest, bedtime", "The " + name, mrp, ""};
    }

    /**
     * Library entry: the whole array travels as one extra, with the name repeated under its own
     * key; setup() brings the activity to resumed.
     */
    private static AlbumDetailsActivity open(String[] fields) {
        return Robolectric.buildActivity(AlbumDetailsActivity.class, new Intent(app(), AlbumDetailsActivity.class)
                .putExtra(IntentExtras.ALBUM_DATA, fields).putExtra(IntentExtras.SOURCE_SCREEN, "OnlineLibraryActivity")
                .putExtra(IntentExtras.ALBUM_NAME, fields[1])).setup().get();
    }

    /**
     * Event entry passes only the key, so every displayed field must come from the server; a null
     * key drives the failed-fetch path.
     */
    private static AlbumDetailsActivity openEvent(String key) {
        return Robolectric.buildActivity(AlbumDetailsActivity.class, new Intent(app(), AlbumDetailsActivity.class)
                .putExtra(IntentExtras.ALBUM_KEY, key).putExtra(IntentExtras.SOURCE_SCREEN, "EventListActivity"))
                .setup().get();
    }

    /**
     * A session row marks a signed-in user; tests that purchase or download call this first, while
     * the sign-in test starts without one.
     */
    private void signIn() {
        store.db().execSQL("INSERT INTO session (session_key, user_id) VALUES ('session', 'details-user')");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Hand-offs start after asynchronous work, so this waits for one; peek leaves the intent
     * queued and get removes it, so a later call sees the next start.
     */
    private static IntentForResult nextForResult(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /**
     * The image downloader reads the album name under a different extra key from the other
     * screens; a null name checks that the extra is absent.
     */
    private static void assertStarted(IntentForResult started, Class<?> screen, int request, String name) {
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        assertEquals(name, started.intent.getStringExtra(screen == ImageXmlDownloaderActivity.class
                ? "selectedBookName" : IntentExtras.albumNameKey));
    }

    /**
     * Clearing the active network makes connection checks return false, which these tests expect
     * to bring up the no-internet message.
     */
    private static void offline() {
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void libraryFieldsShowTheAlbum() {
        AlbumDetailsActivity a = open(album(2, "River Songs", "paid", "99", 0));
        assertEquals("River Songs", text(a, R.id.window_title_toolbar));
        assertEquals("Mira Dalton", text(a, R.id.txt_author_name));
        assertEquals("Owen Pike", text(a, R.id.txt_Narrator_name));
        assertEquals("forest, bedtime", text(a, R.id.txt_Keywords));
        assertEquals("The River Songs", text(a, R.id.txt_book_Display_Name));
        assertEquals("PAID", text(a, R.id.txt_type));
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_mrp).getVisibility());
        // The price row is the rupee symbol, a tab, then field 25.
        assertEquals(a.getString(R.string.txtRupeesSysmbol) + "\t99", text(a, R.id.txt_mrp_name));
        // The two-character backslash-n in field 7 is shown as a real line break.
        assertEquals("Line one\nLine two", text(a, R.id.txt_album_info));
        assertEquals(View.VISIBLE, a.demoButton.getVisibility());
        // The progress bar hides once background loading ends, so this polls instead of asserting
        // at once.
        waitFor(() -> a.progressBar.getVisibility() == View.GONE);
    }

    @Test
    public void freeOwnedAndBlankFieldsChangeTheDetails() {
        // A free type hides the demo button and labels the main button for the full track; the
        // empty price hides the price row.
        AlbumDetailsActivity free = open(album(1, "Forest Tales", "free", "", 0));
        assertEquals(View.GONE, free.demoButton.getVisibility());
        assertEquals(free.getString(R.string.button_full_track), free.paidButton.getText().toString());
        assertEquals(View.GONE, free.findViewById(R.id.txt_mrp).getVisibility());

        // Saving the purchase before opening makes the screen treat this album as owned, which
        // changes the main button's label.
        store.savePurchase("Rain Drum Beats", "details-user", 1, "", "", 0, 1, 1);
        String[] fields = album(7, "Rain Drum Beats", "paid", "", 0);
        // A dash in narrator or keywords counts as blank: the narrator becomes empty text, while
        // the keyword row is hidden.
        fields[22] = "-";
        fields[23] = "-";
        AlbumDetailsActivity owned = open(fields);
        assertEquals(owned.getString(R.string.popup_paid_btn_text), owned.paidButton.getText().toString());
        assertEquals(View.GONE, owned.findViewById(R.id.txt_mrp).getVisibility());
        assertEquals("", text(owned, R.id.txt_Narrator_name));
        assertEquals(View.GONE, owned.findViewById(R.id.txt_Keywords).getVisibility());
    }

    @Test
    public void eventKeyFetchesTheAlbum() {
        AlbumDetailsActivity a = openEvent("Clever Fox");
        // Fields arrive only after the server answers, so the title is polled; the rest are
        // already set by then.
        waitFor(() -> "Clever Fox".equals(text(a, R.id.window_title_toolbar)));
        assertEquals("The Clever Fox", text(a, R.id.txt_book_Display_Name));
        assertEquals("Sam Hale", text(a, R.id.txt_Narrator_name));
        assertEquals("A fox who solves riddles for the village.", text(a, R.id.txt_album_info));
        assertEquals(a.getString(R.string.txtRupeesSysmbol) + "\t149", text(a, R.id.txt_mrp_name));
        assertEquals(View.VISIBLE, a.paidButton.getVisibility());
        assertEquals(View.VISIBLE, a.demoButton.getVisibility());
    }

    @Test
    public void unknownAlbumErrorOrOfflineShowsItsMessage() {
        // Three failures: an unknown key shows the coming-soon message and toast with an empty
        // title; a null key shows the same message and hides the progress bar; offline shows the
        // no-internet text right after setup and makes the paid button invisible rather than gone.
        String soon = app().getString(R.string.txt_comming_soon_message);
        AlbumDetailsActivity unknown = openEvent("No Such Album");
        waitFor(() -> soon.equals(text(unknown, R.id.txt_album_info)));
        assertEquals(app().getString(R.string.txt_coming_soon_title), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(unknown, R.id.window_title_toolbar));
        AlbumDetailsActivity failed = openEvent(null);
        waitFor(() -> soon.equals(text(failed, R.id.txt_album_info)));
        assertEquals(View.GONE, failed.progressBar.getVisibility());

        offline();
        AlbumDetailsActivity off = openEvent("Clever Fox");
        assertEquals(app().getString(R.string.toast_event_list_no_interNet_connection), text(off, R.id.txt_album_info));
        assertEquals(View.INVISIBLE, off.paidButton.getVisibility());
    }

    @Test
    public void freeAlbumIsValidatedSavedAndDownloaded() {
        signIn();
        // A free album needs no purchase screen: the click goes straight to the download manager
        // with field 0 as key, and a full purchase (second argument 1) is already recorded.
        AlbumDetailsActivity a = open(album(1, "Forest Tales", "free", "", 0));
        a.paidButton.performClick();
        IntentForResult download = nextForResult(a);
        assertStarted(download, DownloadManager.class, 333, "Forest Tales");
        assertEquals("1", download.intent.getStringExtra(IntentExtras.albumKeyExtra));
        assertTrue(store.isPurchased("Forest Tales", 1));
        // Back on the wait dialog closes it and clears DialogHelper.loading; idling the looper
        // lets the dismissal run before the checks.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        wait.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wait.isShowing());
        assertFalse(DialogHelper.loading);

        shadowOf(a).receiveResult(download.intent, Activity.RESULT_OK, null);
        Intent chapters = shadowOf(a).getNextStartedActivity();
        assertEquals(ChapterListActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals("Forest Tales", chapters.getStringExtra(IntentExtras.EXTRA_TRACK_ID));
    }

    @Test
    public void imageAlbumDemoGoesThroughTheImageDownloader() {
        signIn();
        // An image count of 1 makes the demo go through the image downloader first, with "_DEMO"
        // appended to the name, and records a demo purchase (second argument 0).
        AlbumDetailsActivity a = open(album(6, "Alphabet Walk", "paid", "79", 1));
        a.demoButton.performClick();
        IntentForResult images = nextForResult(a);
        assertStarted(images, ImageXmlDownloaderActivity.class, 222, "Alphabet Walk_DEMO");
        assertTrue(store.isPurchased("Alphabet Walk", 0));

        // Images done, then download done, lead to the tabbed chapter list instead of the plain
        // one the free album reached.
        shadowOf(a).receiveResult(images.intent, Activity.RESULT_OK, null);
        IntentForResult download = shadowOf(a).getNextStartedActivityForResult();
        assertStarted(download, DownloadManager.class, 333, "Alphabet Walk_DEMO");
        shadowOf(a).receiveResult(download.intent, Activity.RESULT_OK, null);
        assertEquals(ChapterListTabActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent()
                .getClassName());

        // A cancelled image download clears the pending download status whether or not it carries
        // data; when an error message is given, it is toasted.
        store.setDownloadStatus("Alphabet Walk_DEMO", "pending");
        shadowOf(a).receiveResult(images.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra(IntentExtras.errorMessageKey, "No images"));
        assertEquals("No images", ShadowToast.getTextOfLatestToast());
        assertNull(store.getDownloadStatus("Alphabet Walk_DEMO"));
        store.setDownloadStatus("Alphabet Walk_DEMO", "pending");
        shadowOf(a).receiveResult(images.intent, Activity.RESULT_CANCELED, null);
        assertNull(store.getDownloadStatus("Alphabet Walk_DEMO"));
    }

    @Test
    public void downloadedTracksOpenChaptersAndARunningDownloadOnlyToasts() {
        signIn();
        store.savePurchase("Number Garden", "details-user", 1, "", "", 0, 1, 1);
        AlbumDetailsActivity a = open(album(3, "Number Garden", "free", "", 0));
        // While another album is downloading, the click only toasts and starts nothing.
        DownloadManagerActivity.currentDownload = "Moon Lullabies";
        a.paidButton.performClick();
        assertEquals(a.getString(R.string.toast_download_progress), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        DownloadManagerActivity.currentDownload = null;
        // With a downloaded track row for this album, the click skips downloading and opens the
        // chapter list with field 0 as the album id.
        store.db().execSQL("INSERT INTO tracks (book_name, title, downloaded) VALUES ('Number Garden', 'One', 1)");
        a.paidButton.performClick();
        Intent chapters = shadowOf(a).getNextStartedActivity();
        assertEquals(ChapterListActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals("3", chapters.getStringExtra(IntentExtras.EXTRA_ALBUM_ID));
    }

    @Test
    public void paidAlbumOpensThePurchaseScreenAndItsAnswerDecides() {
        signIn();
        AlbumDetailsActivity a = open(album(4, "Clever Fox", "paid", "149", 0));
        a.paidButton.performClick();
        IntentForResult purchase = nextForResult(a);
        assertStarted(purchase, PurchaseActivityNew.class, 111, "Clever Fox");
        assertEquals("album.4", purchase.intent.getStringExtra(IntentExtras.skuKey));
        // A cancelled purchase re-enables the button, records nothing and starts no download.
        shadowOf(a).receiveResult(purchase.intent, Activity.RESULT_CANCELED, null);
        assertTrue(a.paidButton.isEnabled());
        assertFalse(store.isPurchased("Clever Fox", 1));
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        a.paidButton.performClick();
        purchase = nextForResult(a);
        // With the success flag and purchase data, the screen records a full purchase and starts
        // the download.
        shadowOf(a).receiveResult(purchase.intent, Activity.RESULT_OK, new Intent()
                .putExtra(IntentExtras.successKey, true).putExtra(IntentExtras.purchaseDataKey, "{\"data\":\"album.4\"}"));
        assertTrue(store.isPurchased("Clever Fox", 1));
        assertStarted(shadowOf(a).getNextStartedActivityForResult(), DownloadManager.class, 333, "Clever Fox");

        offline();
        // Offline, the demo click toasts the no-internet message and leaves the button enabled for
        // a retry.
        a.demoButton.performClick();
        assertTrue(a.demoButton.isEnabled());
        assertEquals(a.getString(R.string.toast_event_list_no_interNet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInResultShowsVersionButtonsAndAdShowsOnLoad() {
        AlbumDetailsActivity a = open(album(8, "Star Counting", "free", "", 0));
        View versions = a.findViewById(R.id.layout_version_button);
        // Version buttons stay hidden until a login result arrives; the login screen starts with
        // no album name extra.
        assertEquals(View.GONE, versions.getVisibility());
        a.findViewById(R.id.btn_sign_in).performClick();
        IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertStarted(login, LoginActivity.class, 555, null);
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra(IntentExtras.loginMessageKey, "Hi"));
        assertEquals("Hi", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, versions.getVisibility());

        AdView ad = a.findViewById(R.id.adView);
        // The ad container stays gone until the ad reports loaded; after that, both are visible.
        assertEquals(View.GONE, a.findViewById(R.id.layout_ad_view).getVisibility());
        ad.simulateLoaded();
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_ad_view).getVisibility());
    }
}
