package com.renmebex.kalangan;

import android.app.Activity;

/** The albums the user owns. */
public class MyAlbumsActivity extends Activity {
}
