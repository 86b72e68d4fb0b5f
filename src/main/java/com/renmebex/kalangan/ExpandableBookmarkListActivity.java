package com.renmebex.kalangan;

import android.app.Activity;

/** Bookmarks screen. The screens of the first commit only open it; it is declared and nothing more. */
public class ExpandableBookmarkListActivity extends Activity {
}
