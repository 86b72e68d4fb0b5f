package com.renmebex.kalangan.loginModule;

import android.app.Activity;

/** Change password (opened for result 777) screen. The screens of the first commit only open it; it is declared and nothing more. */
public class ChangePasswordActivity extends Activity {
}
