/*
 * Follows the same flow as ContextCallback, but onError also receives a numeric code, so
 * subclasses can branch on it. An unsuccessful body passes the server's own error code along with
 * the localized or generic text. A missing body and every transport failure report the fixed code
 * 991 instead.
 */
package com.jalnoria.eber.driver.provider.base.callback;

import android.content.Context;

import com.jalnoria.eber.driver.models.IDataResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ErrorCodeCallback<T extends IDataResponse> implements Callback<T> {
    private final Context context;

    public ErrorCodeCallback(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(T data);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        if (body != null) {
            if (body.isSuccess()) {
                onSuccess(body);
            } else {
                int errorCode = body.getErrorCode();
                String errorText = "error_code_" + errorCode;
                String errorMsg = "error code: " + errorCode;
                try {
                    // A code without an "error_code_<n>" string resource makes getString throw,
                    // and the generic "error code: <n>" text is kept.
                    errorMsg = context.getString(context.getResources().getIdentifier(errorText, "string", context.getPackageName()));
                } catch (Exception ignored) {
                    // no localized text for this code, keep the generic message
                }
                onError(errorMsg, errorCode);
            }
            return;
        }
        if (response.body() == null) {
            // A null body, for example from a non-2xx status, is reported with the method, the URL
            // and code 991.
            onError("invalid response " + call.request().method() + " " + call.request().url(), 991);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // The message falls back from getMessage to getLocalizedMessage to "error", and each path
        // reports code 991.
        String msg = t.getMessage();
        if (msg != null) {
            onError(msg, 991);
            return;
        }
        msg = t.getLocalizedMessage();
        if (msg != null) {
            onError(msg, 991);
            return;
        }
        onError("error", 991);
    }

    public abstract void onError(String message,int errorCode);
}
