// Stand-in for the push library's FirebaseMessaging: topic calls succeed, no push service.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

/**
 * Push entry point of the stand-in. There is no push service, so subscribing to a topic and
 * unsubscribing from one complete at once.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return Task.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return Task.forResult(null);
    }
}
