/*
 * Lets callers read, subscribe to, unsubscribe from and clear a single observed value.
 */
package com.jalnoria.eber.driver.provider.base;

public interface Observable<T> {
    T getValue();

    void unsubscribe(Subscriber<T> subscription);

    void clear();

    void subscribe(Subscriber<T> subscription);
}
