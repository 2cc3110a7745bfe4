/*
 * Checks the "code" field of a server response; a missing or non-integer code reads as -1, so it
 * counts as neither success nor token expiry.
 */
package com.ad.sdk.background;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * 服务端返回的状态码校验：0为成功，401为token失效
 */
public class ResponseValidator {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_TOKEN_INVALID = 401;

    public static boolean isSuccess(@NonNull JSONObject response) {
        return response.optInt("code", -1) == CODE_SUCCESS;
    }

    public static boolean isTokenInvalid(@NonNull JSONObject response) {
        return response.optInt("code", -1) == CODE_TOKEN_INVALID;
    }
}
