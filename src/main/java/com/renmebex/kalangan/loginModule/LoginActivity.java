package com.renmebex.kalangan.loginModule;

import android.app.Activity;

/** Signs the user in (opened for result 888 and 555). */
public class LoginActivity extends Activity {
}
