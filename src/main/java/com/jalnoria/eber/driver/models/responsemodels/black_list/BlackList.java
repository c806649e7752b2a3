package com.jalnoria.eber.driver.models.responsemodels.black_list;

import c.e.c.x.c_2;

import java.util.List;

/**
 * Blacklist response whose entries arrive under the "data" key.
 */
public class BlackList {

    @c_2("data")
    private List<DataClass> dataClasses;

    @c_2("message")
    private String message;

    @c_2("success")
    private boolean success;

    /**
     * Null when the "data" key is absent, so callers must check before iterating; no setter copies
     * the list it is given.
     */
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
