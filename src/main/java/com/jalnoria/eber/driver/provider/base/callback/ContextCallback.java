/*
 * Turns Retrofit's two callbacks into two abstract outcomes: onSuccess for a body that reports
 * success, and onError with a text message for everything else. For an unsuccessful body, the
 * error code picks the string resource "error_code_<n>", and the message falls back to "error
 * code: <n>" when that resource is absent. Transport failures pass on the throwable's message.
 */
package com.jalnoria.eber.driver.provider.base.callback;

import android.content.Context;

import com.jalnoria.eber.driver.models.IDataResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ContextCallback<T extends IDataResponse> implements Callback<T> {
    private final Context context;

    public ContextCallback(Context context) {
        this.context = context;
    }

    protected final Context getContext() {
        return context;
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
                    // getIdentifier returns 0 when no such string exists, and getString(0) then
                    // throws, so the catch keeps the generic text; for example, code 404 looks up
                    // error_code_404.
                    errorMsg = context.getString(context.getResources().getIdentifier(errorText, "string", context.getPackageName()));
                } catch (Exception ignored) {
                    // no localized text for this code, keep the generic message
                }
                onError(errorMsg);
            }
            return;
        }
        // Retrofit leaves body() null, for example on a non-2xx status, and the message then names
        // the request's HTTP method and URL.
        if (response.body() == null) {
            onError("invalid response " + call.request().method() + " " + call.request().url());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // The message is tried first, then the localized message, then the literal "error", so
        // onError never receives null.
        String msg = t.getMessage();
        if (msg != null) {
            onError(msg);
            return;
        }
        msg = t.getLocalizedMessage();
        if (msg != null) {
            onError(msg);
            return;
        }
        onError("error");
    }

    public abstract void onError(String message);
}
