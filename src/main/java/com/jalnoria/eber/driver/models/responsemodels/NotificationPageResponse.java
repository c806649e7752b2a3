package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import com.jalnoria.eber.driver.models.datamodels.NotificationEntity;

import java.util.List;

/**
 * One page of notifications, with totals for the whole result set. It is read-only and filled only
 * through Gson.
 */
public class NotificationPageResponse {
    @SerializedName("results")
    private List<NotificationEntity> results;
    /**
     * totalCount and pagesCount describe every page, while results holds only the current one.
     */
    @SerializedName("totalCount")
    private int totalCount;
    @SerializedName("pagesCount")
    private int pagesCount;



    public List<NotificationEntity> getResults() {
        return results;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getPagesCount() {
        return pagesCount;
    }
}
