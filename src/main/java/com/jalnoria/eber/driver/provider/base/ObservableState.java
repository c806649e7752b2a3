/*
 * Holds one current value of type T and pushes it to a list of subscribers. setStateAndNotify
 * replaces the value and calls onStateChanged on each subscriber with an action label. notifyError
 * passes a message to onError without touching the value, and notifyCurrentState sends the held
 * value again. subscribe adds a listener once and, if a value is already held, calls it at once
 * with the label "init". clear drops the value but keeps the subscribers, so later notifications
 * still reach them.
 */
package com.jalnoria.eber.driver.provider.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

public class ObservableState<T> implements Observable<T> {
    private Context context;

    private T value;
    /**
     * Subscribers are notified in the order they subscribed, and subscribe's contains check keeps
     * out duplicates.
     */
    private final ArrayList<Subscriber<T>> subscribers;

    @Override
    public T getValue() {
        return this.value;
    }

    @Override
    public void unsubscribe(Subscriber<T> subscription) {
        if (this.subscribers.contains(subscription)) {
            this.subscribers.remove(subscription);
        }

    }

    public final void setStateAndNotify(T value) {
        // An empty string is used as the action label when none is given.
        setStateAndNotify(value, "");
    }

    public final void setStateAndNotify(T value, String byAction) {
        this.value = value;
        // A copy is iterated, so a subscriber may subscribe or unsubscribe from inside a callback;
        // the change holds from the next notification on.
        Iterator iterator = new ArrayList<>(this.subscribers).iterator();

        while (iterator.hasNext()) {
            Subscriber subscriber = (Subscriber) iterator.next();
            subscriber.onStateChanged(value, byAction);
        }

    }

    public final void notifyError(String message) {
        // Uses the same copy-then-iterate approach as setStateAndNotify, so an onError callback
        // may change the subscriber list.
        Iterator iterator = new ArrayList<>(this.subscribers).iterator();

        while (iterator.hasNext()) {
            Subscriber subscriber = (Subscriber) iterator.next();
            subscriber.onError(message);
        }

    }

    @Override
    public void clear() {
        this.value = null;
    }

    @Override
    public void subscribe(Subscriber<T> subscription) {
        if (!this.subscribers.contains(subscription)) {
            this.subscribers.add(subscription);
        }

        T value;
        // While the value is null, a new subscriber gets nothing until the next setStateAndNotify.
        if ((value = this.value) != null) {
            subscription.onStateChanged(value, "init");
        }

    }

    public final void notifyCurrentState(String byAction) {
        T value;
        // Does nothing while the value is null, for example right after clear.
        if ((value = this.value) != null) {
            Iterator iterator = new ArrayList<>(this.subscribers).iterator();

            while (iterator.hasNext()) {
                Subscriber subscriber = (Subscriber) iterator.next();
                subscriber.onStateChanged(value, byAction);
            }
        }

    }

    protected final Context getContext() {
        return this.context;
    }

    public ObservableState(Context context) {
        this.context = context;
        this.subscribers = new ArrayList();
    }
}
