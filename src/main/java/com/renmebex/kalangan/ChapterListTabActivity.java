package com.renmebex.kalangan;

import android.app.Activity;

/** Chapter tabs for image albums screen. The screens of the first commit only open it; it is declared and nothing more. */
public class ChapterListTabActivity extends Activity {
}
