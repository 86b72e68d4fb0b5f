package com.renmebex.kalangan.images;

import android.app.Activity;

/** Image XML download (opened for result 222) screen. The screens of the first commit only open it; it is declared and nothing more. */
public class ImageXmlDownloaderActivity extends Activity {
}
