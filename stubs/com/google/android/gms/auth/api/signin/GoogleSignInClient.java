// Stand-in for the sign-in library's GoogleSignInClient: sign-out succeeds at once, nobody is signed in.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;

/** Sign-in client of the stand-in. There is never an account, so signing out has nothing to do. */
public class GoogleSignInClient {

    /** Returns a task that is already complete. */
    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
