// Stand-in for the task library's Task: a small working result holder, completed when it is made.
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Result of an operation that has completed successfully. Listeners run at once when they are
 * added; a failure listener is never called. The Activity argument only names the owner.
 */
public class Task<T> {

    private final T result;

    private Task(T result) {
        this.result = result;
    }

    /** A task already completed with the given result. */
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result);
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        listener.onSuccess(result);
        return this;
    }

    public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return this;
    }
}
