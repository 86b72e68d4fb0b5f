package com.renmebex.kalangan.tab;

import android.app.Activity;

/** All albums screen. The screens of the first commit only open it; it is declared and nothing more. */
public class AllAlbumsActivity extends Activity {

    /** The source name this screen gives when it opens album details. */
    public static final String ALL_ALBUMS_ACTIVITY_NAME = "AllAlbumsActivity";
}
