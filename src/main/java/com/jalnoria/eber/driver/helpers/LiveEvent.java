package com.jalnoria.eber.driver.helpers;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

/**
 * LiveData for values that are events. MutableLiveData keeps only the last of several values posted
 * before the main thread runs; here every posted value reaches the observers, in the order posted.
 */
public class LiveEvent<T> extends MutableLiveData<T> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void postValue(T value) {
        // Each value gets its own message on the main looper, so none overwrites another. setValue
        // runs on the main thread as it must.
        mainHandler.post(() -> setValue(value));
    }
}
