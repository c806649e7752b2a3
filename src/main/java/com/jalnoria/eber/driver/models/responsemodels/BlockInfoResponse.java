/*
 * Carries a block status parsed from JSON by Gson or assembled through build, and turns the stored
 * unblock time into a day count for display. There are no setters, so the fields come only from
 * Gson or the factory.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import android.text.format.DateUtils;

import com.google.gson.annotations.SerializedName;

public class BlockInfoResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("timeToUnblock")
    private int timeToUnblock;
    @SerializedName("blocking_reason")
    private String blocking_reason;



    /**
     * Argument order differs from field order: cause goes to the reason field and comes before
     * timeToUnblock.
     */
    public static BlockInfoResponse build(boolean success, int errorCode, String cause, int timeToUnblock) {
        BlockInfoResponse blockInfoResponse = new BlockInfoResponse();

        blockInfoResponse.success = success;
        blockInfoResponse.errorCode = errorCode;

        blockInfoResponse.timeToUnblock = timeToUnblock;
        blockInfoResponse.blocking_reason = cause;

        return blockInfoResponse;
    }

    public boolean isSuccess() {
        return success;
    }


    public int getErrorCode() {
        return errorCode;
    }

    // Remaining block time in milliseconds, rounded up to whole days
    public String getTimeStringToUnblock() {
        // Example: 90,000,000 leaves a remainder against 86,400,000, so the result is 1 + 1,
        // giving "2". Exactly 86,400,000 gives "1". Zero or negative returns an empty string.
        if(timeToUnblock > 0)
            return String.valueOf(timeToUnblock % DateUtils.DAY_IN_MILLIS == 0 ? timeToUnblock / DateUtils.DAY_IN_MILLIS : timeToUnblock / DateUtils.DAY_IN_MILLIS + 1);

        return "";
    }

    public String getBlockingReason() {
        return blocking_reason;
    }

}
