/*
 * Gson-mapped blacklist reply: a list of DataClass entries under the "data" key, a message and a
 * success flag, each with a getter and a setter.
 */
package com.jalnoria.eber.driver.models.responsemodels.black_list;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BlackList {

    /**
     * Null when "data" is missing from the JSON; Gson does not supply an empty list.
     */
    @SerializedName("data")
    private List<DataClass> dataClasses;

    @SerializedName("message")
    private String message;

    @SerializedName("success")
    private boolean success;

    public List<DataClass> getDataClasses() {
      return dataClasses;
    }

    public String getMessage() {
      return message;
    }

    public boolean isSuccess() {
      return success;
    }

    public void setDataClasses(List<DataClass> dataClasses) {
      this.dataClasses = dataClasses;
    }

    public void setMessage(String message) {
      this.message = message;
    }

    public void setSuccess(boolean success) {
      this.success = success;
    }
  }
