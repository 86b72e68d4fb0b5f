package com.renmebex.kalangan;

import android.app.Activity;

/** Highlights screen. The screens of the first commit only open it; it is declared and nothing more. */
public class ExpandableHighlightListActivity extends Activity {
}
