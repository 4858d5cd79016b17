// Stand-in for Google Play services tasks (not served by any registry): told when a task fails.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
