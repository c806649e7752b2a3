/*
 * Gson-mapped reply to a verification send request. It holds success, error code, message, id,
 * method and a resend interval, plus optional flash-call and SMS settings in nested objects.
 * cloneWithTime copies a reply but swaps in new timing values, so the same reply can be reused
 * with other intervals.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class VerificationSendResponse {
    @SerializedName("success")
    boolean success;
    @SerializedName("errorCode")
    int errorCode;
    @SerializedName("resendInterval")
    int resendInterval;
    @SerializedName("message")
    String message;
    @SerializedName("id")
    String id;
    @SerializedName("flashCall")
    FlashCall flashCall;
    @SerializedName("sms")
    Sms sms;
    @SerializedName("method")
    String method;

    public int getErrorCode() {
        return errorCode;
    }

    public FlashCall getFlashCall() {
        return flashCall;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getMethod() {
        return method;
    }

    public int getResendInterval() {
        return resendInterval;
    }

    public Sms getSms() {
        return sms;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Copies the scalar fields and replaces the timing values: resendInterval becomes
     * disableInterval, and each nested object present gets interceptionTimeout. For example,
     * cloneWithTime(30, 60) on a reply with sms set and flashCall null gives resendInterval 30 and
     * sms.interceptionTimeout 60, keeps the same template, and leaves flashCall null.
     */
    public VerificationSendResponse cloneWithTime(int disableInterval,int interceptionTimeout){
        VerificationSendResponse verificationSendResponse=new VerificationSendResponse();
        verificationSendResponse.success=this.success;
        verificationSendResponse.errorCode=this.errorCode;
        verificationSendResponse.resendInterval=disableInterval;
        verificationSendResponse.message=this.message;
        verificationSendResponse.id=this.id;
        verificationSendResponse.method=this.method;
        // The nested objects are rebuilt, not shared, so changing the clone's timeouts leaves this
        // instance unchanged. A null nested object stays null in the copy.
        if(this.flashCall!=null){
            verificationSendResponse.flashCall=new FlashCall();
            verificationSendResponse.flashCall.cliFilter=this.flashCall.cliFilter;
            verificationSendResponse.flashCall.reportTimeout=this.flashCall.reportTimeout;
            verificationSendResponse.flashCall.denyCallAfter=this.flashCall.denyCallAfter;
            verificationSendResponse.flashCall.callId=this.flashCall.callId;
            verificationSendResponse.flashCall.interceptionTimeout=interceptionTimeout;
        }
        if(this.sms!=null){
            verificationSendResponse.sms=new Sms();
            verificationSendResponse.sms.template=this.sms.template;
            verificationSendResponse.sms.interceptionTimeout=interceptionTimeout;
        }
        return verificationSendResponse;
    }
    /**
     * SMS settings: the message template and the interception timeout, which cloneWithTime may
     * override.
     */
    public class Sms {
        @SerializedName("interceptionTimeout")
        int interceptionTimeout;
        @SerializedName("template")
        String template;

        public int getInterceptionTimeout() {
            return interceptionTimeout;
        }

        public String getTemplate() {
            return template;
        }
    }

    /**
     * Flash-call settings. Of these values, cloneWithTime replaces only interceptionTimeout.
     */
    public class FlashCall {
        @SerializedName("denyCallAfter")
        int denyCallAfter;
        @SerializedName("reportTimeout")
        int reportTimeout;
        @SerializedName("cliFilter")
        String cliFilter;
        @SerializedName("interceptionTimeout")
        int interceptionTimeout;
        @SerializedName("callId")
        String callId;

        public String getCallId() {
            return callId;
        }

        public String getCliFilter() {
            return cliFilter;
        }

        public int getDenyCallAfter() {
            return denyCallAfter;
        }

        public int getInterceptionTimeout() {
            return interceptionTimeout;
        }

        public int getReportTimeout() {
            return reportTimeout;
        }
    }
}
