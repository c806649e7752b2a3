package com.jalnoria.eber.driver.binding.callback;

import com.jalnoria.eber.driver.helpers.OnValueChangedListener;

/**
 * Value-changed listener of a binding: passes the new value on to the binding with the id of the
 * view expression it was made for.
 */
public final class ValueChangeHandler implements OnValueChangedListener {

    /**
     * One Listener can serve several handlers, told apart by the source id each was built with.
     */
    public interface Listener {
        void _internalCallbackOnValueChanged(int sourceId, int currentValue);
    }

    final Listener mListener;
    final int mSourceId;

    public ValueChangeHandler(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onValueChanged(int currentValue) {
        // The new value is passed on unchanged, after the id of the expression this handler was
        // made for.
        mListener._internalCallbackOnValueChanged(mSourceId, currentValue);
    }
}
