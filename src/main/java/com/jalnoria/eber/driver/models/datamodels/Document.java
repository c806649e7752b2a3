package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

import com.jalnoria.eber.driver.models.IDataResponse;

/**
 * One document the driver or a vehicle must provide. The reply of uploaddocument is the uploaded
 * document itself, so the success flag and error code are read from it too.
 */
public class Document implements IDataResponse {

    /**
     * Filled when this object is the whole uploaddocument reply. When the keys are absent, Gson
     * leaves these as false and 0.
     */
    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("_id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("document_picture")
    private String documentPicture;
    /**
     * Paired with isIsExpiredDate(), as uniqueCode is with isIsUniqueCode().
     */
    @SerializedName("expired_date")
    private String expiredDate;
    @SerializedName("unique_code")
    private String uniqueCode;
    /**
     * An int flag, not a boolean. Gson fails to read a JSON true or false into it.
     */
    @SerializedName("is_uploaded")
    private int isUploaded;
    /**
     * 1 when the document is required, 0 when it is optional.
     */
    @SerializedName("option")
    private int option;
    @SerializedName("is_expired_date")
    private boolean isExpiredDate;
    @SerializedName("is_unique_code")
    private boolean isUniqueCode;

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDocumentPicture() {
        return documentPicture;
    }

    /**
     * The setters change only this local copy; nothing in this class sends the change to the
     * server.
     */
    public void setDocumentPicture(String documentPicture) {
        this.documentPicture = documentPicture;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    public int getOption() {
        return option;
    }

    /**
     * Whether the document carries an expiry date that must be entered.
     */
    public boolean isIsExpiredDate() {
        return isExpiredDate;
    }

    /**
     * Whether the document carries a number that must be entered.
     */
    public boolean isIsUniqueCode() {
        return isUniqueCode;
    }
}
