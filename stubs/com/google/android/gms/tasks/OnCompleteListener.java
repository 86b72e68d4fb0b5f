// Stand-in for the task library's OnCompleteListener: called once a Task has completed.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

/** Called with the task once it has completed, successfully or not. */
public interface OnCompleteListener<T> {
    void onComplete(@NonNull Task<T> task);
}
