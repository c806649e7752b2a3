package com.jalnoria.eber.driver.provider.base;

/**
 * Base for subscribers that only care about state changes.
 */
public abstract class ErrorIgnoringSubscriber<T> implements Subscriber<T> {
    @Override
    public void onError(String message) {
        // Errors are ignored by default.
    }
}
