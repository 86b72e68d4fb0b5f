package com.renmebex.kalangan;

import android.app.Activity;

/** Album download (opened for result 333) screen. The screens of the first commit only open it; it is declared and nothing more. */
public class DownloadManager extends Activity {
}
