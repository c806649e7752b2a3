/*
 * Completes ContextCallback by showing every error message as a toast on the stored context, so a
 * subclass only implements onSuccess.
 */
package com.jalnoria.eber.driver.provider.base.callback;

import android.content.Context;

import com.jalnoria.eber.driver.models.IDataResponse;
import com.jalnoria.eber.driver.helpers.AppUtils;

public abstract class ToastCallback<T extends IDataResponse> extends ContextCallback<T> {
    public ToastCallback(Context context) {
        super(context);
    }

    @Override
    public void onError(String message) {
        AppUtils.showToast(message, getContext());
    }
}
