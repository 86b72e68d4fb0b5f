package com.renmebex.kalangan;

import android.app.Activity;

/** The highlights of every album. */
public class ExpandableHighlightListActivity extends Activity {
}
