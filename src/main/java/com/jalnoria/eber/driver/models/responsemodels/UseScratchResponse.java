package com.jalnoria.eber.driver.models.responsemodels;

import c.e.c.x.c_2;

public class UseScratchResponse {


    @c_2("success")
    private boolean success;
    @c_2("error_code")
    private Integer errorCode;
    @c_2("wallet")
    private Double wallet;

    /**
     * A missing "error_code" key leaves the boxed field null, which is reported as 0 instead of
     * throwing on unboxing.
     */
    public int getErrorCode() {
        return errorCode == null ? 0 : errorCode;
    }

    /**
     * A missing "wallet" key is reported as 0 rather than null.
     */
    public double getWallet() {
        return wallet == null ? 0 : wallet;
    }

    public boolean isSuccess() {
        return success;
    }
}
