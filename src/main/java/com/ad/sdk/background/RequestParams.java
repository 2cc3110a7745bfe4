/*
 * Builds the JSON request bodies for the ad service and the payment calls, and encrypts them with
 * EncryptUtil before they are sent. The public static attribution fields (media source, campaign,
 * ad set and their ids) are added only when non-empty, so unset values are left out instead of
 * sent blank. buildGameInitParams builds the same device and app block for the game: it keeps the
 * plain JSON for getGameInitParams and returns a CryptoUtil encoding. A builder that hits a
 * JSONException still returns whatever it built up to that point.
 */
package com.ad.sdk.background;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.ad.sdk.background.encrypt.EncryptUtil;
import com.ad.sdk.log.core.Logger2;
import com.ad.sdk.util.AppInfoUtil;
import com.ad.sdk.util.CryptoUtil;
import com.ad.sdk.util.GaidUtil;
import com.ad.sdk.util.LanguageUtil;
import com.ad.sdk.util.NetworkUtil;
import com.ad.sdk.util.ScreenUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {
    public static final String GAME_PARAM_PREFIX = "b";
    /**
     * Sent as device_code in the init body and passed to log uploads; it starts empty.
     */
    public static String deviceCode = "";
    public static String mediaSource = ""; // 渠道
    public static String campaign = ""; // 广告活动名字或ID
    public static String adset = ""; // 广告组信息
    public static String adsetId = ""; // 广告组ID
    public static String campaignId = ""; // 广告活动ID

    /**
     * Last game parameters built; null until buildGameInitParams runs, and getGameInitParams turns
     * null into an empty string.
     */
    public static JSONObject gameInitParams;//提供给游戏方的公共参数

    /**
     * The top level holds device_code and a basic object with attribution, app, OS, screen and
     * network details; the encrypted JSON text is returned.
     */
    public static String buildInitParams(Context context) {
        JSONObject createParams = new JSONObject();
        try {
            createParams.put("device_code", deviceCode);

            // basic
            JSONObject basic = new JSONObject();
            if (!mediaSource.isEmpty()) {
                basic.put("media_source", mediaSource);
            }
            if (!campaign.isEmpty()) {
                basic.put("campaign", campaign);
            }
            if (!adset.isEmpty()) {
                basic.put("adset", adset);
            }
            if (!adsetId.isEmpty()) {
                basic.put("adset_id", adsetId);
            }
            if (!campaignId.isEmpty()) {
                basic.put("campaign_id", campaignId);
            }
            basic.put("pkg_name", AppInfoUtil.getPackageName(context));
            basic.put("ver_code", AppInfoUtil.getVersionCode(context));
            basic.put("ver_name", AppInfoUtil.getVersionName(context));
            // The SDK version is fixed here, and buildGameInitParams sends the same value.
            basic.put("sdk_ver", "2.2.8");
            basic.put("gaid", GaidUtil.getGaid(context));
            basic.put("os", "Android");
            basic.put("os_ver", Build.VERSION.RELEASE);
            basic.put("os_lang", LanguageUtil.getLanguage(context));
            basic.put("brand", Build.BRAND);
            basic.put("model", Build.MODEL);

            // Screen height and width come from the Point's y and x.
            Point point = ScreenUtil.getScreenSize(context);
            basic.put("scr_height", point.y);
            basic.put("scr_width", point.x);

            DisplayMetrics displayMetrics = ScreenUtil.getDisplayMetrics(context);
            basic.put("dpi", displayMetrics.densityDpi);
            basic.put("net", NetworkUtil.getNetworkType(context));
            createParams.put("basic", basic);

            Logger2.info("REQUEST", "buildInitParams" + createParams);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.error("REQUEST", "构建公参失败" + createParams);
            // A failed put returns the encryption of the fields added so far, e.g. only
            // device_code if building basic threw.
            return EncryptUtil.encrypt(createParams.toString());
        }
        return EncryptUtil.encrypt(createParams.toString());
    }

    // 构建提供给游戏方的公共参数
    public static String buildGameInitParams(Context context) {
        // Replaced on each call, so getGameInitParams reflects the last build, including a partial
        // one after an error.
        gameInitParams = new JSONObject();
        try {
            // basic
            JSONObject basic = new JSONObject();
            if (!mediaSource.isEmpty()) {
                basic.put("media_source", mediaSource);
            }
            if (!campaign.isEmpty()) {
                basic.put("campaign", campaign);
            }
            if (!adset.isEmpty()) {
                basic.put("adset", adset);
            }
            if (!adsetId.isEmpty()) {
                basic.put("adset_id", adsetId);
            }
            if (!campaignId.isEmpty()) {
                basic.put("campaign_id", campaignId);
            }
            basic.put("pkg_name", AppInfoUtil.getPackageName(context));
            basic.put("ver_code", AppInfoUtil.getVersionCode(context));
            basic.put("ver_name", AppInfoUtil.getVersionName(context));
            basic.put("sdk_ver", "2.2.8");
            basic.put("gaid", GaidUtil.getGaid(context));
            basic.put("os", "Android");
            basic.put("os_ver", Build.VERSION.RELEASE);
            basic.put("os_lang", LanguageUtil.getLanguage(context));
            basic.put("brand", Build.BRAND);
            basic.put("model", Build.MODEL);

            Point point = ScreenUtil.getScreenSize(context);
            basic.put("scr_height", point.y);
            basic.put("scr_width", point.x);

            DisplayMetrics displayMetrics = ScreenUtil.getDisplayMetrics(context);
            basic.put("dpi", displayMetrics.densityDpi);
            basic.put("net", NetworkUtil.getNetworkType(context));
            gameInitParams.put("basic", basic);

            Logger2.info("REQUEST", "toGameInitParams" + gameInitParams);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.error("REQUEST", "toGameInitParams" + gameInitParams);
            return CryptoUtil.getInstance().encode(gameInitParams.toString().getBytes());
        }
        return CryptoUtil.getInstance().encode(gameInitParams.toString().getBytes());
    }

    // 加密后的字符串
    public static String buildAdParams(@NonNull String token, @NonNull String space, @NonNull String adType, @NonNull String adSource, @NonNull String showType) {
        JSONObject createParams = new JSONObject();
        try {
            createParams.put("token", token);
            createParams.put("show_type", space);

            JSONObject lastShowInfo = new JSONObject();
            lastShowInfo.put("ad_type", adType);
            lastShowInfo.put("ad_source", adSource);
            lastShowInfo.put("show_type", showType);
            createParams.put("last_show_info", lastShowInfo);

            Logger2.info("REQUEST", "buildAdParams" + createParams);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.error("REQUEST", "buildAdParams" + createParams);
            return EncryptUtil.encrypt(createParams.toString());
        }
        return EncryptUtil.encrypt(createParams.toString());
    }

    /**
     * Returns the plain JSON text, not the encoded form that buildGameInitParams returns.
     */
    public static String getGameInitParams() {
        return gameInitParams != null ? gameInitParams.toString() : "";
    }


    // 加密后的字符串
    public static String buildCreatePayOrderParams(@NonNull String token, @NonNull int commodityId) {
        JSONObject createParams = new JSONObject();
        try {
            createParams.put("token", token);
            createParams.put("commodity_id", commodityId);
            Logger2.info("REQUEST", "buildCreatePayOrderParams" + createParams);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.error("REQUEST", "buildCreatePayOrderParams" + createParams);
            return EncryptUtil.encrypt(createParams.toString());
        }
        return EncryptUtil.encrypt(createParams.toString());
    }

    // 加密后的字符串
    public static String buildPaySuccessParams(@NonNull String token, @NonNull int orderToken, @NonNull String orderId, @NonNull String purchaseToken) {
        JSONObject createParams = new JSONObject();
        try {
            createParams.put("token", token);
            createParams.put("order_token", orderToken);
            createParams.put("order_id", orderId);
            createParams.put("purchase_token", purchaseToken);

            Logger2.info("REQUEST", "buildPaySuccessParams" + createParams);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.error("REQUEST", "buildPaySuccessParams" + createParams);
            return EncryptUtil.encrypt(createParams.toString());
        }
        return EncryptUtil.encrypt(createParams.toString());
    }


}
