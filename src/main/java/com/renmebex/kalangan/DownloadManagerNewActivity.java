package com.renmebex.kalangan;

import android.app.Activity;

import unnamed.Track;

/** Chapter downloads: the host screen, the queued count, the chapter being downloaded and its status. */
public class DownloadManagerNewActivity extends Activity {

    /** The screen that hosts download prompts and starts downloads for result. */
    public static Activity currentActivity;
    public static int pendingDownloads = 0;
    /** The chapter being downloaded on its own, or null. */
    public static Track activeDownload;
    /** 0 while no download runs. */
    public static int downloadStatus = 0;

    /**
     * True unless another album's download runs: either nothing is downloading (a download for
     * this album can start) or the running download is this album's.
     */
    public static boolean isAlbumDownloading(String trackId) {
        return DownloadManagerActivity.currentDownload == null
                || DownloadManagerActivity.currentDownload.equalsIgnoreCase(trackId);
    }

    /** Drops the queued and running chapter downloads. */
    public void stopDownloads() {
        pendingDownloads = 0;
        activeDownload = null;
        downloadStatus = 0;
    }

    public void releaseResources() {
        currentActivity = null;
    }

    public void clearDownloadState() {
        activeDownload = null;
        downloadStatus = 0;
    }

    /** Ends the running album download. */
    public void finishDownload() {
        DownloadManagerActivity.currentDownload = null;
        if (pendingDownloads > 0) {
            pendingDownloads--;
        }
    }
}
