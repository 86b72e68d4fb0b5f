package com.renmebex.kalangan.event;

import android.app.Activity;

/** The list of events and notifications. */
public class EventListActivity extends Activity {
}
