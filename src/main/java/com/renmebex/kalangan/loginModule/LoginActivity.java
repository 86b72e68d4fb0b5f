package com.renmebex.kalangan.loginModule;

import android.app.Activity;

/** Login (opened for result 888 and 555) screen. The screens of the first commit only open it; it is declared and nothing more. */
public class LoginActivity extends Activity {
}
