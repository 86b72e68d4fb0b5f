package com.renmebex.kalangan;

import android.app.Activity;

/** Downloads an album's tracks (opened for result 333). */
public class DownloadManager extends Activity {
}
