package com.jalnoria.eber.driver.fragment;

import android.content.Context;

import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.models.IDataResponse;
import com.jalnoria.eber.driver.provider.base.callback.ErrorCodeCallback;

/** The trip screens' calls: an error hides the progress dialog and shows its message. */
abstract class ToastErrorCallback<T extends IDataResponse> extends ErrorCodeCallback<T> {
  /**
   * Kept for the toast in onError.
   */
  private final Context context;

  ToastErrorCallback(Context context) {
    super(context);
    this.context = context;
  }

  @Override
  public void onError(String message, int errorCode) {
    // Hidden first so a failed call does not leave the non-cancelable spinner over the screen.
    AppUtils.hideProgressDialog();
    AppUtils.showToast(message, context);
  }
}
