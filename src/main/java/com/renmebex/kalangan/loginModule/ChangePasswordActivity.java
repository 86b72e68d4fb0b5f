package com.renmebex.kalangan.loginModule;

import android.app.Activity;

/** Changes the signed-in user's password (opened for result 777). */
public class ChangePasswordActivity extends Activity {
}
