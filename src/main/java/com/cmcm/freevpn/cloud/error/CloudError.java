/*
 * Gson model of a failed call's JSON body, normally obtained through
 * RetrofitException.getErrorBodyAs(CloudError.class). It has only getters, so Gson fills it by
 * reflection and code never builds one by hand.
 */
package com.cmcm.freevpn.cloud.error;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The error body the API answers with a failed call: a message and the detail error whose code
 * the screens act on (3 device time wrong, 100/101 check-in, 110/111 ad reward, 120-122 codes,
 * 170/171 gifts).
 */
public class CloudError {
    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("detail_error")
    private DetailError detailError;

    public String getMessage() {
        return message;
    }

    public DetailError getDetailError() {
        return detailError;
    }

    public static class DetailError {
        @Expose
        @SerializedName("code")
        private Integer code;

        @Expose
        @SerializedName("message")
        private String message;

        /**
         * Boxed, so it is null when the body carries no code; check for null before unboxing or
         * comparing it to an int.
         */
        public Integer getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
