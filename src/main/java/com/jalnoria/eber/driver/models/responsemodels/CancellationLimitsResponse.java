/*
 * Reports how many cancellations have been counted against a ceiling, alongside the success flag
 * and error code required by IDataResponse. Gson fills it from JSON, or build assembles it
 * directly.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.IDataResponse;

public class CancellationLimitsResponse implements IDataResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("count")
    private int count;
    @SerializedName("limit")
    private int limit;



    /**
     * maxCount fills limit and comes before count in the argument list. Swapping the two arguments
     * at a call site would silently invert the counter and its ceiling.
     */
    public static CancellationLimitsResponse build(boolean success, int errorCode, int maxCount, int count) {
        CancellationLimitsResponse cancellationLimitsResponse = new CancellationLimitsResponse();

        cancellationLimitsResponse.success = success;
        cancellationLimitsResponse.errorCode = errorCode;

        cancellationLimitsResponse.count = count;
        cancellationLimitsResponse.limit = maxCount;

        return cancellationLimitsResponse;
    }

    public boolean isSuccess() {
        return success;
    }


    public int getErrorCode() {
        return errorCode;
    }

    public int getCount() {
        return count;
    }

    public int getLimit() {
        return limit;
    }

}
