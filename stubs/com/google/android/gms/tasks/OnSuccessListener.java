// Stand-in for the task library's OnSuccessListener: called with a Task's result on success.
package com.google.android.gms.tasks;

/** Called with the result when a task completes successfully. */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
