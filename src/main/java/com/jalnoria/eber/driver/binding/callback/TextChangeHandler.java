package com.jalnoria.eber.driver.binding.callback;

import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * Text-changed listener of a binding: passes the change on to the binding with the id of the
 * view expression it was made for.
 */
public final class TextChangeHandler implements TextViewBindingAdapter.OnTextChanged {

    /**
     * One Listener can serve several handlers, told apart by the source id each was built with.
     */
    public interface Listener {
        void _internalCallbackOnTextChanged(int sourceId, CharSequence s, int start, int before, int count);
    }

    final Listener mListener;
    final int mSourceId;

    public TextChangeHandler(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // start, before and count reach the binding unchanged; the source id goes first so the
        // binding knows which expression fired.
        mListener._internalCallbackOnTextChanged(mSourceId, s, start, before, count);
    }
}
