package com.renmebex.kalangan.images;

import android.app.Activity;

/** Downloads the picture list of an image album (opened for result 222). */
public class ImageXmlDownloaderActivity extends Activity {
}
