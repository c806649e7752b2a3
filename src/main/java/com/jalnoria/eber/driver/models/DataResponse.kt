/*
 * Wraps an API reply with a payload of any type and reports its success flag and error code
 * through IDataResponse.
 */
package com.jalnoria.eber.driver.models

data class DataResponse<T>(
        val success: Boolean?,
        val error_code: Int?,
        val message: String?,
        val data: T?
) : IDataResponse {
    override fun getErrorCode(): Int {
        // A missing error_code is reported as 991.
        return error_code ?: 991
    }

    override fun isSuccess(): Boolean {
        // Both null and false count as failure.
        return success == true
    }
}
