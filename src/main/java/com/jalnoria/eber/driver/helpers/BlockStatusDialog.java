package com.jalnoria.eber.driver.helpers;

import android.content.Context;

import com.jalnoria.eber.driver.components.c.ConfirmDialog;
import com.jalnoria.eber.driver.models.responsemodels.BlockInfoResponse;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.queencar.driver.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A reusable component for showing the blocked/suspended alert dialog.
 * Encapsulates fetching block info from the API and displaying the appropriate
 * message in a {@link ConfirmDialog}.
 */
public class BlockStatusDialog {

    /**
     * The dialog is built once here and reused by every showBlockDialogIfNeeded call, so repeated
     * fetches update the same dialog instead of stacking new ones.
     */
    private final Context context;
    private final PreferenceHelper settings;
    private final ConfirmDialog blockDialog;

    public interface BlockActionListener {
        /**
         * Decides whether the admin alert dialog should be displayed.
         *
         * @param response the block info response from the server
         * @return true to show the dialog, false to dismiss it if it is showing
         */
        boolean shouldShow(BlockInfoResponse response);

        /** Called when the user taps "Send E-mail" (positive button). */
        void onConfirmed();

        /** Called when the user taps "Logout" (negative button). */
        void onDeclined();
    }

    public BlockStatusDialog(Context context) {
        this.context = context;
        this.settings = PreferenceHelper.getInstance(context);
        this.blockDialog = new ConfirmDialog(context,
                context.getString(R.string.text_admin_alert),
                context.getString(R.string.msg_under_review),
                context.getString(R.string.text_email_send),
                context.getString(R.string.text_logout));
    }

    /**
     * Builds the block reason string shown in the alert dialog.
     *
     * @param blockingReason   the reason code from the server (e.g. "blocked", "cancellation_limit")
     * @param stringToUnblock  pre-formatted time-to-unblock string from the server
     * @return the full message to display
     */
    private String buildBlockMessage(String blockingReason, String stringToUnblock) {
        // An empty unblock string yields an empty suffix, so the message ends with a trailing
        // space after the "%s %s" join.
        final String timeToUnblock = stringToUnblock.isEmpty() ? "" :
                String.format(context.getString(R.string.time_to_unblock_contact_support), stringToUnblock);

        // Any reason other than "blocked" or "cancellation_limit", including the "not_approved"
        // fallback, gets the under-review text.
        switch (blockingReason) {
            case "blocked":
                return String.format("%s %s",
                        context.getString(R.string.msg_blocked_contact_support), timeToUnblock);
            case "cancellation_limit":
                return String.format("%s %s",
                        context.getString(R.string.msg_blocked_cancellation_limit), timeToUnblock);
            default:
                return String.format("%s %s",
                        context.getString(R.string.msg_under_review), timeToUnblock);
        }
    }

    /**
     * Fetches the block status for the current provider from the API.
     *
     * @param providerId the current provider's ID
     * @param callback   receives the parsed BlockInfoResponse (or a default on error)
     */
    public void fetchBlockInfo(String providerId, BlockInfoCallback callback) {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        apiService.checkUnblock(providerId, "provider")
                .enqueue(new Callback<BlockInfoResponse>() {
                    @Override
                    public void onResponse(Call<BlockInfoResponse> call,
                                           Response<BlockInfoResponse> response) {
                        // A missing body is treated like a failed call: the fallback response is
                        // built with the arguments true, 0, "not_approved", 0, so the listener
                        // still gets a callback.
                        BlockInfoResponse info = response.body() != null
                                ? response.body()
                                : BlockInfoResponse.build(true, 0, "not_approved", 0);
                        callback.onBlockInfo(info);
                    }

                    @Override
                    public void onFailure(Call<BlockInfoResponse> call, Throwable t) {
                        // A network failure produces the same fallback as an empty body, so the
                        // callback always fires exactly once per fetch.
                        callback.onBlockInfo(BlockInfoResponse.build(true, 0, "not_approved", 0));
                    }
                });
    }

    /**
     * Convenience method: fetches block info and, if the listener approves, shows the alert dialog.
     *
     * @param listener determines whether to show the dialog and handles click actions
     */
    public void showBlockDialogIfNeeded(BlockActionListener listener) {
        // The provider id is read from preferences at call time, so it reflects whoever is signed
        // in when the check runs.
        fetchBlockInfo(settings.getProviderId(), blockInfo -> {
            if (listener.shouldShow(blockInfo)) {
                String message = buildBlockMessage(blockInfo.getBlockingReason(), blockInfo.getTimeStringToUnblock());
                // Listeners are replaced on every call, so only the latest listener receives
                // button taps.
                ConfirmDialog dialog = blockDialog;
                dialog.setMessageText(message);
                dialog.setPositiveListener(() -> {
                    listener.onConfirmed();
                    dialog.dismiss();
                });
                dialog.setNegativeListener(() -> {
                    listener.onDeclined();
                    dialog.dismiss();
                });
                dialog.show();
            } else {
                // When the listener declines, an already showing dialog is closed, so a later
                // check can clear a stale alert.
                if (blockDialog.isShowing()) {
                    blockDialog.dismiss();
                }
            }
        });
    }

    /** Callback for receiving block info from the server. */
    public interface BlockInfoCallback {
        void onBlockInfo(BlockInfoResponse response);
    }
}
