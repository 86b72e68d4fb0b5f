package com.renmebex.kalangan;

import android.app.Activity;

/** The bookmarks of every album. */
public class ExpandableBookmarkListActivity extends Activity {
}
