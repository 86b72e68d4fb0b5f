package com.renmebex.kalangan;

import android.app.Activity;

/** About the app. */
public class AboutUsActivity extends Activity {
}
