// Stand-in for the account library's FirebaseAuth: nobody is signed in unless a test sets a user.
package com.google.firebase.auth;

/** Account entry point of the stand-in. The current user is null unless setCurrentUser sets one. */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** For tests: makes the given user (or null) the signed-in one. */
    public static void setCurrentUser(FirebaseUser user) {
        currentUser = user;
    }
}
