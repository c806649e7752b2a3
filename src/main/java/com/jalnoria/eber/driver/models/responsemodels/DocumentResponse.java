/*
 * Gson fills these fields from the driver-documents reply by their keys, and the IDataResponse
 * getters let the shared success check accept the reply or show the text of its error code.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import com.jalnoria.eber.driver.models.IDataResponse;
import com.jalnoria.eber.driver.models.datamodels.Document;

import java.util.List;

/**
 * Reply of getproviderdocument: the driver's own documents.
 */
public class DocumentResponse implements IDataResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("message")
    private String message;
    /**
     * Left null when the reply has no "documents" key, not an empty list.
     */
    @SerializedName("documents")
    private List<Document> documents;

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public List<Document> getDocuments() {
        return documents;
    }
}
