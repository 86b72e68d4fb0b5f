package com.renmebex.kalangan.tab;

import android.app.Activity;

/** All albums of a category or a search. */
public class AllAlbumsActivity extends Activity {

    /** The source name this screen gives when it opens album details. */
    public static final String ALL_ALBUMS_ACTIVITY_NAME = "AllAlbumsActivity";
}
