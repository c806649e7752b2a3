package com.jalnoria.eber.driver.country;

import com.jalnoria.eber.driver.models.responsemodels.AppKeyResponse;

import j.b_2;
import j.q.j_2;
import j.q.n;

/**
 * Endpoint for the app key set, annotated on the relative path "getappkeys" with a JSON content
 * type.
 */
public interface AppKeysApi {
    /**
     * @return {@link AppKeyResponse}
     */
    @j_2({"Content-Type:application/json;charset=UTF-8"})
    @n("getappkeys")
    b_2<AppKeyResponse> getAppKeys();
}
