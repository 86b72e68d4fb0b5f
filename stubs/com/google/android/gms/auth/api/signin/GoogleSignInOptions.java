// Stand-in for the sign-in library's GoogleSignInOptions: what the app asks for at sign-in, unused here.
package com.google.android.gms.auth.api.signin;

/** Options of a sign-in request. Nobody signs in here, so the options hold nothing. */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {

        public Builder(GoogleSignInOptions base) {
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
