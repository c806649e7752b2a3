/*
 * Callbacks for a value change tagged with an action label, and for an error message.
 */
package com.jalnoria.eber.driver.provider.base;

public interface Subscriber<T> {
    void onStateChanged(T state, String byAction);

    void onError(String message);
}
