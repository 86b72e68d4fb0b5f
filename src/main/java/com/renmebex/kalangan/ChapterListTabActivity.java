package com.renmebex.kalangan;

import android.app.Activity;

/** The chapter tabs of an image album. */
public class ChapterListTabActivity extends Activity {
}
