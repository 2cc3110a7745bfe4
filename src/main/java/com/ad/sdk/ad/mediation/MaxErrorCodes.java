/*
 * Maps MAX error codes to short names for logs and events; any unlisted code yields "UNKNOWN_ERROR
 * " plus the code, so 500 gives "UNKNOWN_ERROR 500".
 */
package com.ad.sdk.ad.mediation;

/**
 * MAX错误码的说明
 */
public class MaxErrorCodes {

    public static String getMessage(int errorCode) {
        switch (errorCode) {
            case 204:
                return "NO_FILL";
            case -23:
                return "AD_NOT_READY";
            default:
                return "UNKNOWN_ERROR " + errorCode;
        }
    }
}
