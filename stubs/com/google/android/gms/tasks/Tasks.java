// Stand-in for Google Play services' Tasks: makes finished stand-in Tasks.
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<TResult>(result, true);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<TResult>(null, false);
    }
}
