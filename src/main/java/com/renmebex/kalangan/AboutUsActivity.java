package com.renmebex.kalangan;

import android.app.Activity;

/** About screen. The screens of the first commit only open it; it is declared and nothing more. */
public class AboutUsActivity extends Activity {
}
