package com.jalnoria.eber.driver.models.responsemodels;

import c.e.c.x.c_2;

import com.jalnoria.eber.driver.models.datamodels.NotificationEntity;

import java.util.List;

/**
 * One page of notifications, with the total item count and the number of pages.
 */
public class NotificationPageResponse {
    @c_2("results")
    private List<NotificationEntity> results;
    /**
     * The totals describe the whole result set, not only the entries in this page.
     */
    @c_2("totalCount")
    private int totalCount;
    @c_2("pagesCount")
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
