// Stand-in for the sign-in library's GoogleSignIn: hands out a client of the plain sign-in stand-in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

/** Entry point of the sign-in stand-in. Nobody is ever signed in here. */
public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
