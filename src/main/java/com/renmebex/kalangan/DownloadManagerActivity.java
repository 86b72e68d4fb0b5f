package com.renmebex.kalangan;

import android.app.Activity;
import android.os.AsyncTask;

import unnamed.ActivityRouter;

/** Download progress: the running and pending download tasks and the album whose download runs. */
public class DownloadManagerActivity extends Activity {

    public static AsyncTask<?, ?, ?> downloadTask;
    public static AsyncTask<?, ?, ?> pendingTask;
    public static ActivityRouter activityRouter;
    /** Name of the album whose download runs, or null. */
    public static String currentDownload;
    /** Album waiting for its whole download, or null. */
    public static String pendingDownload;
    /** Chapter waiting for its download, or null. */
    public static String pendingChapterDownload;
}
