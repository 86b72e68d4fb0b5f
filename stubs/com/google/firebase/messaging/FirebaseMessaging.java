// Stand-in for the push library's FirebaseMessaging: topic subscriptions kept in a set, no push service.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Push entry point of the stand-in. The app calls subscribe as v(topic) and unsubscribe as
 * y(topic); both only change the set of subscribed topics.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Subscribes to a topic. */
    public Task<Void> v(String topic) {
        topics.add(topic);
        return Task.forResult(null);
    }

    /** Unsubscribes from a topic. */
    public Task<Void> y(String topic) {
        topics.remove(topic);
        return Task.forResult(null);
    }
}
