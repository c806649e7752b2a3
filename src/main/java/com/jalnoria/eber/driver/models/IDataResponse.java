package com.jalnoria.eber.driver.models;

/**
 * What every server reply tells apart from its payload: whether the call succeeded and, if not,
 * the server's error code.
 */
public interface IDataResponse {

    boolean isSuccess();

    /**
     * Meaningful only when isSuccess() is false.
     */
    int getErrorCode();
}
