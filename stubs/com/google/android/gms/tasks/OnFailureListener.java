// Stand-in for the task library's OnFailureListener: called with a Task's exception on failure.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

/** Called with the exception when a task completes with a failure. */
public interface OnFailureListener {
    void onFailure(@NonNull Exception e);
}
