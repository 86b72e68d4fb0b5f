// Stand-in for the push library's FirebaseMessaging: topic calls succeed, no push service.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

/**
 * Push entry point of the stand-in. The app calls subscribe as v(topic) and unsubscribe as
 * y(topic); there is no push service, so both complete at once.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Subscribes to a topic. */
    public Task<Void> v(String topic) {
        return Task.forResult(null);
    }

    /** Unsubscribes from a topic. */
    public Task<Void> y(String topic) {
        return Task.forResult(null);
    }
}
