package com.renmebex.kalangan.event;

import android.app.Activity;

/** Event list screen. The screens of the first commit only open it; it is declared and nothing more. */
public class EventListActivity extends Activity {
}
