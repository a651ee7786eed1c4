/*
 * Stand-in for the app store library's task: already complete with its result, which it hands
 * to each success listener on the main thread, as the library does.
 */
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T mResult;

    public Task(T result) {
        mResult = result;
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(mResult));
        return this;
    }
}
