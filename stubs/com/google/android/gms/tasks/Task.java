// Stand-in for Google Play services' Task: an already finished result of a local sign-in call.
// getResult() of a failed task gives null (the sign-in caller treats null as "no account").
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult result;
    private final boolean successful;

    Task(TResult result, boolean successful) {
        this.result = result;
        this.successful = successful;
    }

    public TResult getResult() {
        return successful ? result : null;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /** The listener runs on the main thread, after this call returns. */
    public Task<TResult> addOnCompleteListener(Activity activity,
            final OnCompleteListener<TResult> listener) {
        final Task<TResult> task = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(task);
            }
        });
        return this;
    }

    @Override
    public String toString() {
        return "Task{" + (successful ? "result=" + result : "failed") + "}";
    }
}
