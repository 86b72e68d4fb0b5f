package com.renmebex.kalangan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.renmebex.kalangan.images.FullScreenViewActivity;
import com.renmebex.kalangan.musicplayer.MusicPlayerActivity;
import com.renmebex.kalangan.musicplayer.MusicPlayerService;
import com.renmebex.kalangan.tab.OnlineLibraryActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import unnamed.AdManager;
import unnamed.AppConstants;
import unnamed.DialogHelper;
import webservice.CatalogueServer;

/**
 * Shared set-up of the Robolectric tests: the stand-in web service runs on this machine and the
 * app's base URL setting points at it before the app's constants load; the app's static state is
 * reset before each test, with external storage mounted and the app signed as on a device.
 */
public abstract class KalanganTest {

    public static final CatalogueServer SERVER = CatalogueServer.start(0);

    static {
        System.setProperty("kalangan.baseUrl", SERVER.baseUrl());
    }

    @Before
    public void resetAppState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        AppConstants.splashEnabled = true;
        AppConstants.shuttingDown = false;
        MainActivity.playerService = null;
        OnlineLibraryActivity.serviceUrl = AppConstants.SERVICE_URL;
        DownloadManagerActivity.downloadTask = null;
        DownloadManagerActivity.pendingTask = null;
        DownloadManagerActivity.currentDownload = null;
        DownloadManagerActivity.pendingDownload = null;
        DownloadManagerActivity.pendingChapterDownload = null;
        DownloadManagerNewActivity.pendingDownloads = 0;
        DownloadManagerNewActivity.activeDownload = null;
        DownloadManagerNewActivity.downloadStatus = 0;
        MusicPlayerService.playlist = null;
        MusicPlayerService.chapterIndex = 0;
        MusicPlayerService.playlistReady = false;
        MusicPlayerService.bookmarks = new ArrayList<>();
        MusicPlayerActivity.playButton = null;
        FullScreenViewActivity.playButton = null;
        DialogHelper.progressDialog = null;
        DialogHelper.loading = false;
        FirebaseAuth.setCurrentUser(null);
        AdManager.getInstance().setLoggedIn(false);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("condition not reached in time");
    }

    /** The host's part of a bind: the bind hands out the binder of a real, created service. */
    public static MusicPlayerService hostPlayerService() {
        MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MusicPlayerService.class), service.onBind(null));
        return service;
    }
}
