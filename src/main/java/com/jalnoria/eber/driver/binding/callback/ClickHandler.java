package com.jalnoria.eber.driver.binding.callback;

import android.view.View;

/**
 * Click listener of a binding: passes the click on to the binding with the id of the view
 * expression it was made for.
 */
public final class ClickHandler implements View.OnClickListener {

    /**
     * One Listener can serve several handlers, told apart by the source id each was built with.
     */
    public interface Listener {
        void _internalCallbackOnClick(int sourceId, View callbackArg_0);
    }

    final Listener mListener;
    final int mSourceId;

    public ClickHandler(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg_0) {
        // The view is passed on as well, since the binding needs the source id and the clicked
        // view.
        mListener._internalCallbackOnClick(mSourceId, callbackArg_0);
    }
}
