// Stand-in for Google Play services tasks (not served by any registry): told when a task succeeds.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
