/* Stand-in for Play services tasks (not served by this build's registries): a task that is already complete. */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
