/*
 * Runs SDK start-up against the ad service. init fetches an encrypted init response or reuses a
 * cached one, stores the token, and applies the log, analytics id, network key and payment
 * settings. loadAdConfig fetches the configuration for one ad space and registers it with the
 * player and loader managers. Every HttpClient outcome reaches the caller through notifyInitResult
 * on the main thread. State is static and shared: the token and init cache live in the ChestInit
 * preferences, and retryCounts limits, per space, both failed ad-config attempts and token
 * refreshes.
 */
package com.ad.sdk.background;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ad.sdk.log.LogConfig;
import com.ad.sdk.log.LogDefaults;
import com.ad.sdk.log.LogManager;
import com.ad.sdk.log.core.Logger2;
import com.ad.sdk.ad.AdLoaderManager;
import com.ad.sdk.ad.AdPlayerManager;
import com.ad.sdk.ad.factory.AdBase;
import com.ad.sdk.pay.OrderManager;
import com.ad.sdk.background.config.AdConfig;
import com.ad.sdk.background.config.AdConfigItem;
import com.ad.sdk.background.config.AdSpaceConfig;
import com.ad.sdk.background.config.AdTimingConfig;
import com.ad.sdk.background.encrypt.EncryptUtil;
import com.ad.sdk.background.encrypt.LogPacker;
import com.ad.sdk.base.SdkManager;
import com.ad.sdk.base.ThreadUtil;
import com.ad.sdk.analytics.EventTracker;
import com.ad.sdk.network.HttpClient;
import com.ad.sdk.util.AppInfoUtil;
import com.ad.sdk.util.FileUtil;
import com.ad.sdk.util.SharedPrefs;
import com.ad.sdk.util.ZipUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AdInitializer extends BackgroundBase {
    public static String defaultSpace = "a";
    /**
     * Platform keys by name. The static block seeds the facebook_key entry with an empty value,
     * and every init parse that reaches app_info overwrites it.
     */
    private static HashMap<String, String> facebookKeys = new HashMap<>();
    public static String facebookKeyName = "facebook_key";
    /**
     * Set from addition.ta.app_id during init parsing; it keeps its previous value when that block
     * is absent.
     */
    public static String taAppId = "";
    /**
     * With a limit of 3, the counter reaching 4 ends the attempts, so one request plus at most
     * three retries.
     */
    private static int maxRetryCount = 3;
    /**
     * Failure counter per space, shared by transport failures, unreadable responses and token
     * refreshes. loadAdConfig removes the space's entry so each new load starts from zero.
     */
    @NonNull
    private static ConcurrentHashMap<String, Integer> retryCounts = new ConcurrentHashMap<>();
    /**
     * Registered space names, each mapped to an empty JSONObject; registerAdSpaces is the only
     * writer.
     */
    private static ConcurrentHashMap<String, JSONObject> adSpaceConfigs = new ConcurrentHashMap<>();

    static {
        facebookKeys.put(AdInitializer.facebookKeyName, "");
    }

    /**
     * Names are trimmed before storing, so " a " and "a" count as one space. Blank names and names
     * already present are skipped, and an empty array only logs.
     */
    public static void registerAdSpaces(@NonNull String[] adSpaces) {
        // 广告单元只保存不重复的
        if (adSpaces.length > 0) {
            for (String space : adSpaces) {
                // 过滤不合法的广告位
                String spaceName = space.trim();
                if (!spaceName.isEmpty() && !adSpaceConfigs.containsKey(spaceName)) {
                    adSpaceConfigs.put(spaceName, new JSONObject());
                }
            }
        } else {
            Logger2.info("SDK", "setPlayer: ad space name error ");
        }
    }


    /**
     * 初始化sdk方法
     * 请求初始化配置，获取公共参数和各种配置
     */
    public static void init(Context context, InitCallback callback) {
        // Mock mode parses the bundled config as if freshly fetched (isUpdate true), so it also
        // writes the token and init cache to preferences.
        if (MockConfig.mockInit) {
            try {
                parseInitResponse(context, true, new JSONObject(MockConfig.mockInitConfig), MockConfig.mockInitConfig, callback);
            } catch (JSONException e) {
                e.printStackTrace();
                if (callback != null)
                    callback.onResult(false, "本地Mock广告配置解析失败");
                Logger2.error("SDK", "本地Mock初始化配置解析失败");
            }
        } else {
            // 先检测是否需要更新数据
            boolean isUpdate = isInitCacheExpired(context);
            Logger2.info("SDK", "init isCache " + !isUpdate);
            // Past the stored expiry a new init is requested; otherwise the cached response text
            // is reused.
            if (isUpdate) {
                // 请求服务端
                String params = RequestParams.buildInitParams(context);
                HttpClient.getInstance().post("https://sdk.adservice.example/sdk/v1/ad/init", params, new HttpClient.HttpCallback() {
                    @Override
                    public void onResponse(Response response) {
                        ResponseBody responseBody = response.body();
                        String responseStr = "";
                        if (responseBody != null) {
                            try {
                                // Decryption and JSON errors land in the catch below and are
                                // reported with whatever text was decrypted, which is empty if
                                // decryption itself threw.
                                responseStr = EncryptUtil.decrypt(responseBody.byteStream());
                                JSONObject jsonObject = new JSONObject(responseStr);
                                // 格式校验
                                if (ResponseValidator.isSuccess(jsonObject)) {
                                    // isUpdate true, so the new token, the cache expiry and the
                                    // raw text are saved.
                                    parseInitResponse(context, true, jsonObject, responseStr, callback);
                                } else {
                                    notifyInitResult(false, "json parse error: " + responseStr, callback);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                notifyInitResult(false, "json parse error: " + responseStr, callback);
                            }
                        } else {
                            // A missing body is reported the same way as a transport failure.
                            onFailure();
                        }
                    }

                    @Override
                    public void onFailure() {
                        notifyInitResult(false, "sdk request init error", callback);
                    }
                });
            } else {
                // 不需要更新就从缓存中读取
                String configInit = SharedPrefs.getString(context, "ChestInit", "init_config");
                // With no cached text, init fails instead of falling back to a request.
                if (configInit.isEmpty()) {
                    notifyInitResult(false, "sdk request init error", callback);
                    return;
                }
                try {
                    // isUpdate false: the stored token and expiry are left unchanged while every
                    // setting is applied again from the cached text.
                    parseInitResponse(context, false, new JSONObject(configInit), configInit, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyInitResult(false, "sdk request init error", callback);
                }
            }
        }
    }

    /**
     * In mock mode the local config is parsed instead of making a request. Otherwise this goes
     * through requestAdConfig with its retry handling. Each call starts the space's retries anew.
     */
    public static void loadAdConfig(@NonNull Context context, @NonNull String space, @NonNull String showType, @NonNull String lastAdType, @NonNull String lastAdSource, @Nullable InitCallback callback) {
        retryCounts.remove(space);
        if (MockConfig.mockAd) {
            try {
                // Mock mode passes isUpdate true, so a mock response without this space falls back
                // to a real network request.
                parseAdResponse(context, space, showType, lastAdType, lastAdSource, true, MockConfig.mockAdConfig, callback);
            } catch (JSONException e) {
                e.printStackTrace();
                if (callback != null)
                    callback.onResult(false, "本地Mock广告配置解析失败");
                Logger2.error("SDK", "本地Mock广告配置解析失败");
            }
        } else {
            requestAdConfig(context, space, showType, lastAdType, lastAdSource, callback);
        }
    }

    private static void requestAdConfig(Context context, @NonNull String space, @NonNull String showType, @NonNull String lastAdType, @NonNull String lastAdSource, @Nullable InitCallback callback) {
        // The token is read from ChestInit preferences on every attempt, so a request made after
        // updateTokenAndRetry sends the refreshed token.
        String params = RequestParams.buildAdParams(SharedPrefs.getString(context, "ChestInit", "token"), space, showType, lastAdType, lastAdSource);
        Logger2.info("SDK", "getAdConfig getAdConfig Params: " + params);
        HttpClient.getInstance().post("https://sdk.adservice.example/sdk/v2/ad/reqAd", params, new HttpClient.HttpCallback() {
            @Override
            public void onResponse(Response response) {
                ResponseBody responseBody = response.body();
                try {
                    // A null body throws here as well and is handled by the catch, as are JSON
                    // errors thrown by parseAdResponse, so each counts as one failed attempt.
                    String responseStr = EncryptUtil.decrypt(responseBody.byteStream());
                    parseAdResponse(context, space, showType, lastAdType, lastAdSource, false, responseStr, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    EventTracker.getInstance().track("fetch_adconfig_error",
                            new String[]{"error_message"}, "json parse error");
                    // Counting per space: with maxRetryCount 3, failures 1 to 3 retry and the
                    // fourth (count 4) reports failure, giving four requests in total.
                    Integer count = retryCounts.get(space);
                    count = count != null ? count : 0;
                    Integer retryCount = count + 1;
                    retryCounts.put(space, retryCount);
                    if (retryCount > maxRetryCount) {
                        notifyInitResult(false, "json parse error", callback);
                    } else {
                        // 重试
                        Logger2.info("SDK", "getAdConfigByAdSpace " + space + " error and retry " + retryCount);
                        // The retry runs at once with the same arguments; no delay is applied
                        // between attempts.
                        requestAdConfig(context, space, showType, lastAdType, lastAdSource, callback);
                    }
                }
            }

            @Override
            public void onFailure() {
                EventTracker.getInstance().track("fetch_adconfig_error",
                        new String[]{"error_message"}, "sdk request adConfig error");
                // Same counting as for unreadable responses; transport failures and parse failures
                // add to one shared count for the space.
                Integer count = retryCounts.get(space);
                count = count != null ? count : 0;
                Integer retryCount = count + 1;
                retryCounts.put(space, retryCount);
                if (retryCount > maxRetryCount) {
                    notifyInitResult(false, "sdk request adConfig error", callback);
                } else {
                    // 重试
                    Logger2.info("SDK", "getAdConfigByAdSpace " + space + " error and retry " + retryCount);
                    requestAdConfig(context, space, showType, lastAdType, lastAdSource, callback);
                }
            }
        });
    }

    /**
     * Repeats the init request only to get a fresh token, then replays the ad-config request. The
     * init cache and settings are not touched here, and the space's retry count is not reset, so
     * the refresh uses up part of the limit.
     */
    private static void updateTokenAndRetry(Context context, @NonNull String space, @NonNull String showType, @NonNull String lastAdType, @NonNull String lastAdSource, InitCallback callback) {
        // 更新token
        String params = RequestParams.buildInitParams(context);
        Logger2.info("SDK", "updateTokenAndTryAgain updateToken Params: " + params);
        HttpClient.getInstance().post("https://sdk.adservice.example/sdk/v1/ad/init", params, new HttpClient.HttpCallback() {
            @Override
            public void onResponse(Response response) {
                ResponseBody responseBody = response.body();
                JSONObject jsonObject = null;
                try {
                    String responseStr = EncryptUtil.decrypt(responseBody.byteStream());
                    jsonObject = new JSONObject(responseStr);
                    Logger2.info("REQUEST", "updateTokenAndTryAgain Response responseStr " + responseStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An undecryptable or non-JSON reply ends the load; returning keeps the
                    // success check below from running on a null object.
                    notifyInitResult(false, "sdk request init error", callback);
                    return;
                }
                // 格式校验
                if (ResponseValidator.isSuccess(jsonObject)) {
                    // 更新token
                    String token = jsonObject.optJSONObject("data").optString("token");
                    // Saved before requestAdConfig because that method reads the token from
                    // preferences.
                    SharedPrefs.putString(context, "ChestInit", "token", token);
                    //重新获取
                    requestAdConfig(context, space, showType, lastAdType, lastAdSource, callback);
                    return;
                }
                // A reply that fails the success check ends the load without another token
                // attempt.
                notifyInitResult(false, "sdk request init error", callback);
            }

            @Override
            public void onFailure() {
                notifyInitResult(false, "sdk request init error", callback);
            }
        });
    }


    /**
     * The uploading flag is set before packing begins and cleared when packing fails or the upload
     * ends. On success the original log is deleted. The zip is deleted after any upload response or
     * failure.
     */
    public static void uploadLog(@NonNull String originalPath, @Nullable LogUploadCallback callback) {
        Logger2.info("SDK", " logUpload originalPath: " + originalPath);
        // The zip name sent with the upload is the current time to the minute, while the files on
        // disk use a random name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
        String currentDate = dateFormat.format(new Date());
        //zip文件名称
        String zip = currentDate + ".zip";
        //标识正在写
        LogManager.getInstance().setUploading(true);
        // 1.日志加密
        // 2.日志写入文件
        // 3.日志压缩
        String zipPath;
        String key;
        // Tracks the stage reached, so the log names encryption or compression as the step that
        // threw.
        String exceptionMsg = "encryption error";
        try {
            // The random number (0 to 9999) names the temporary files. For example, /logs/app.log
            // gives /logs/1234.csv and then /logs/1234.zip. A path without "/" gives a bare file
            // name with no directory.
            String random = String.valueOf(new Random().nextInt(10000));
            String encryptPath = originalPath.substring(0, originalPath.lastIndexOf("/") + 1) + random + ".csv";
            // One key map yields both the key that encrypts the file contents and the key sent
            // with the upload.
            Map<String, Object> infoMap = LogPacker.createKeyMap();
            String content = LogPacker.getFileKey(infoMap);
            key = LogPacker.getUploadKey(infoMap);
            LogPacker.encryptFile(originalPath, encryptPath, content);
            exceptionMsg = "compression error";
            zipPath = encryptPath.replace(".csv", ".zip");
            ZipUtil.zip(encryptPath, zipPath);
            // Only the zip is kept for upload; the intermediate encrypted file is removed.
            FileUtil.delete(encryptPath);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.exception("SDK", e, "logUpload zip failed exceptionMsg:" + exceptionMsg);
            // Clears the flag set above, because no upload callback will run on this path.
            LogManager.getInstance().setUploading(false);
            if (callback != null)
                callback.onLogUploaded(false);
            return;
        }
        // 4.上传日志
        HttpClient.getInstance().upload("https://sdk.adservice.example/sdk/v1/ad/upload", RequestParams.deviceCode, zipPath, zip, key, AppInfoUtil.getPackageName(SdkManager.getInstance().getActivity()), new HttpClient.HttpCallback() {
            @Override
            public void onResponse(Response response) {
                ResponseBody responseBody = response.body();
                String res = "";
                try {
                    if (responseBody != null) {
                        // A body that cannot be read leaves res empty, which counts as failure.
                        res = responseBody.string();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Success means the body is exactly the text 200; only then is the source log
                // deleted.
                if ("200".equals(res)) {
                    Logger2.info("SDK", "log upload success and delete log file :" + FileUtil.delete(originalPath) + " originalPath:" + originalPath);
                    if (callback != null) {
                        callback.onLogUploaded(true);
                    }
                } else {
                    Logger2.info("SDK", "log upload failed : " + res + " " + originalPath);
                    if (callback != null)
                        callback.onLogUploaded(false);
                }
                //标识停止写，并删除zip文件
                LogManager.getInstance().setUploading(false);
                Logger2.info("SDK", "delete zip :" + FileUtil.delete(zipPath) + " zipPath:" + zipPath);
            }

            @Override
            public void onFailure() {
                //标识停止写
                LogManager.getInstance().setUploading(false);
                Logger2.info("SDK", "log upload failed file in writing :" + originalPath);
                if (callback != null)
                    callback.onLogUploaded(false);
                Logger2.info("SDK", "delete zip :" + FileUtil.delete(zipPath) + " " + zipPath);
            }
        });
    }

    /**
     * Success is reported only when both data and data.app_info exist. A token in data is still
     * saved when app_info is missing, and the result is then failure. With isUpdate false (cache
     * path), the token and cache writes are skipped but every setting is applied again.
     */
    private static void parseInitResponse(Context context, boolean isUpdate, @NonNull JSONObject createData, String responseStr, @NonNull InitCallback callback) throws JSONException {
        Logger2.info("REQUEST", "parseInitResponse: isCache " + !isUpdate + " responseStr " + createData.toString());
        JSONObject jsonData = createData.optJSONObject("data");
        if (jsonData != null) {
            if (isUpdate) {
                // 保存新token
                SharedPrefs.putString(context, "ChestInit", "token", jsonData.optString("token"));
            }
            JSONObject appInfo = jsonData.optJSONObject("app_info");
            if (appInfo != null) {
                // 获取缓存时间本地缓存
                if (isUpdate) {
                    // 本地缓存
                    long adCacheTime = appInfo.optInt("cache_tm");
                    // cache_tm is in minutes: 30 stores now + 1,800,000 ms, and isInitCacheExpired
                    // reports expiry once the clock passes it. A missing cache_tm gives 0, so the
                    // next init requests again.
                    SharedPrefs.putLong(context, "ChestInit", "init_timestamp", System.currentTimeMillis() + adCacheTime * 60 * 1000L);
                    SharedPrefs.putString(context, "ChestInit", "init_config", responseStr);
                }
                // 解析广告平台的key
                facebookKeys.put(AdInitializer.facebookKeyName, appInfo.optString("facebook_key"));
                JSONObject addition = appInfo.optJSONObject("addition");
                if (addition != null) {
                    JSONObject ta = addition.optJSONObject("ta");
                    if (ta != null) {
                        taAppId = ta.optString("app_id");
                    }
                    // 日志配置
                    JSONObject logConfig = addition.optJSONObject("log");
                    if (logConfig != null) {
                        // -1 and 0 mean "not sent": the builder keeps its current local switch and
                        // level. The upload settings below are always set, taken from LogDefaults
                        // when absent.
                        int localLogSwitch = logConfig.optInt("local_log_switch", -1);
                        int localLogLevel = logConfig.optInt("local_log_level", 0);
                        boolean uploadEnabled = logConfig.optInt("upload_switch", 1) == 1;
                        int uploadLogLevel = logConfig.optInt("upload_log_level", LogDefaults.defaultUploadLogLevel);
                        int uploadTriggerMode = logConfig.optInt("trigger_type", LogDefaults.defaultTriggerType);
                        // Both intervals arrive as counts of a LogDefaults unit and are multiplied
                        // here before reaching the config.
                        int minutesInterval = logConfig.optInt("minute_intervals", LogDefaults.defaultMinuteIntervals) * LogDefaults.minuteUnit;
                        int sizeInterval = logConfig.optInt("file_size_intervals", LogDefaults.defaultFileSizeIntervals) * LogDefaults.sizeUnit;

                        LogConfig.Builder builder = LogManager.getInstance().getConfigBuilder();
                        if (localLogSwitch != -1) {
                            builder.setLocalLogEnabled(localLogSwitch == 1);
                        }
                        if (localLogLevel != 0) {
                            builder.setLocalLogLevel(localLogLevel);
                        }
                        LogManager.getInstance().setConfig(builder
                                .setUploadEnabled(uploadEnabled)
                                .setUploadLogLevel(uploadLogLevel)
                                .setTriggerType(uploadTriggerMode)
                                .setMinuteInterval(minutesInterval)
                                .setFileSizeInterval(sizeInterval)
                                .build()
                        );
                    }

                    // 解析gp支付配置
                    JSONObject gpPay = addition.optJSONObject("gp_pay");
                    if (gpPay != null) {
                        String publicKey = gpPay.optString("public_key");
                        JSONObject shopListJson = gpPay.optJSONObject("shop_list");
                        // Payment is set up only with a public key and a shop_list object. Each
                        // shop_list entry becomes a (key, value-as-string) pair, e.g.
                        // {"gold":"p1"} gives ("gold","p1").
                        if (!publicKey.isEmpty() && shopListJson != null) {
                            ArrayList<Pair<String, String>> shopList = new ArrayList<>();
                            Iterator<String> keys = shopListJson.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                shopList.add(new Pair<>(key, shopListJson.getString(key)));
                            }
                            // An empty shop_list logs an error instead of initialising payment.
                            if (shopList.size() > 0 && !publicKey.isEmpty()) {
                                OrderManager.OrderSingleton.init(context.getApplicationContext(), publicKey, shopList);
                            } else {
                                Logger2.error("SDK", "pay publicKey is null or no goods");
                            }
                        }
                    }
                }
                // Reached whenever app_info exists, even when addition or any of its blocks is
                // missing.
                notifyInitResult(true, "sdk get init data success", callback);
                return;
            }
        }

        // Missing data or app_info.
        notifyInitResult(false, "json parse error: " + responseStr, callback);
    }

    /**
     * Returns true only when this space's block was found and registered; otherwise the outcome is
     * a callback, a new request or a token refresh. isUpdate true (mock path) requests again when
     * the space is missing; false (network path) fails instead.
     */
    private static boolean parseAdResponse(Context context, @NonNull String space, @NonNull String showType, @NonNull String lastAdType, @NonNull String lastAdSource, boolean isUpdate, String responseStr, @Nullable InitCallback callback) throws JSONException {
        Logger2.info("REQUEST", "parseAdResponse: isCache " + isUpdate + " responseStr " + responseStr);
        // Malformed text throws JSONException to the caller, which counts it as a failed attempt.
        JSONObject createData = new JSONObject(responseStr);
        // 格式校验
        if (ResponseValidator.isSuccess(createData)) {
            JSONObject jsonData = createData.optJSONObject("data");
            if (jsonData != null) {
                // The response can hold several spaces; only the block named by this space is
                // read.
                JSONObject spaceObj = jsonData.optJSONObject(space);
                // 格式校验
                if (spaceObj != null) {
                    // 解析unitList
                    JSONObject unitList = spaceObj.optJSONObject("unit_list");
                    // A missing unit_list yields a space with no units, which is still registered.
                    if (unitList == null) unitList = new JSONObject();
                    // 按顺序的unit
                    LinkedHashMap<String, AdBase.AdType> unitItems = new LinkedHashMap<>();
                    // Units are keyed by unit id in key-iteration order. Empty ids and types
                    // parseType does not recognise are dropped, and a repeated id keeps its first
                    // position but takes the later type.
                    for (Iterator<String> it = unitList.keys(); it.hasNext(); ) {
                        String adTypeKey = it.next();
                        String unitId = unitList.optString(adTypeKey);
                        AdBase.AdType unitAdType = AdBase.parseType(adTypeKey);
                        if (!unitId.isEmpty() && unitAdType != null) {
                            unitItems.put(unitId, unitAdType);
                        }
                    }
                    // 按指定格式返回打包的广告配置
                    List<AdConfigItem> adConfigItems = new ArrayList<>();
                    // Banner timing goes into the item list before the native display settings.
                    JSONObject banner = spaceObj.optJSONObject("banner");
                    JSONObject nativeAd = spaceObj.optJSONObject("native");
                    if (banner != null) {
                        int placeType = banner.optInt("place_type");
                        int height = banner.optInt("ad_height");
                        // -1 is the default when the delay is absent, unlike the other banner
                        // fields, which default to 0.
                        int startShowDelay = banner.optInt("start_show_delay", -1);
                        int showTime = banner.optInt("show_time");
                        int refreshTime = banner.optInt("refresh_time");

                        AdTimingConfig adTimingConf = new AdTimingConfig(placeType, height, startShowDelay, showTime, refreshTime);
                        adConfigItems.add(adTimingConf);
                    }
                    if (nativeAd != null) {
                        int adShowType = nativeAd.optInt("ad_show_type", 0);
                        AdConfig adConfig = null;
                        // 0 builds the layout with a close-button size; 1 builds the screen layout
                        // with a placeholder and interval shading. Any other value leaves adConfig
                        // null, and that null is still added to the list.
                        if (adShowType == 0) {
                            int closeButtonSize = nativeAd.optInt("close_button_size");
                            int shadeType = nativeAd.optInt("shade_type", 0);
                            int shadeStartTime = nativeAd.optInt("shade_start_time", -1);
                            int shadeStayTime = nativeAd.optInt("shade_stay_time", -1);
                            adConfig = new AdConfig();
                            adConfig.setCloseButtonSize(closeButtonSize);
                            adConfig.setShadeType(shadeType);
                            adConfig.setShadeStartTime(shadeStartTime);
                            adConfig.setShadeStayTime(shadeStayTime);
                        } else if (adShowType == 1) {
                            String placeholder = nativeAd.optString("ad_placeholder");
                            int shadeType = nativeAd.optInt("shade_type", 0);
                            int shadeStartTime = nativeAd.optInt("shade_start_time", -1);
                            int shadeStayTime = nativeAd.optInt("shade_stay_time", -1);
                            int shadeIntervalTime = nativeAd.optInt("shade_interval_time", -1);
                            int shadeTime = nativeAd.optInt("shade_time", -1);
                            adConfig = new AdConfig();
                            adConfig.setShowType(AdConfig.AdShowType.SCREEEN);
                            adConfig.setPlaceholder(placeholder);
                            adConfig.setShadeType(shadeType);
                            adConfig.setShadeStartTime(shadeStartTime);
                            adConfig.setShadeStayTime(shadeStayTime);
                            adConfig.setShadeIntervalTime(shadeIntervalTime);
                            adConfig.setShadeTime(shadeTime);
                        }
                        adConfigItems.add(adConfig);
                    }
                    // The player and loader managers receive the same config object.
                    AdSpaceConfig adSpaceConfig = new AdSpaceConfig(space, unitItems, adConfigItems);
                    AdPlayerManager.getInstance().setPlayerUnits(adSpaceConfig);
                    AdLoaderManager.getInstance().registerUnits(adSpaceConfig);
                    notifyInitResult(true, "sdk init success", callback);
                    return true;
                }
            }
            // Reached when a valid response lacks data or this space's block.
            if (isUpdate) {
                // 重新请求
                requestAdConfig(context, space, showType, lastAdType, lastAdSource, callback);
            } else {
                // 更新一次后直接失败
                notifyInitResult(false, "json parse error", callback);
            }
        } else {
            // 失败情况有token失效和sdk error
            if (ResponseValidator.isTokenInvalid(createData) && retryCounts.merge(space, 1, Integer::sum) <= maxRetryCount) {
                // Only a token-invalid error triggers a refresh, counted against the space's retry
                // limit. Other error responses, and a token still invalid past the limit, fail
                // directly.
                updateTokenAndRetry(context, space, showType, lastAdType, lastAdSource, callback);
            } else {
                // Covers any other error code, and a token still invalid after the limit.
                notifyInitResult(false, "sdk request init error", callback);
            }
        }
        return false;
    }

    /**
     * Expired only when now is later than the stored expiry, so an expiry equal to now still
     * counts as cached.
     */
    private static boolean isInitCacheExpired(Context context) {
        long cachedTimestamp = SharedPrefs.getLong(context, "ChestInit", "init_timestamp");
        long currentTimestamp = System.currentTimeMillis();
        return currentTimestamp > cachedTimestamp;
    }

    // 设置回调信息
    private static void notifyInitResult(final boolean success, final String message, final InitCallback callback) {
        // The callback always runs on the main thread, even when notifyInitResult is called from a
        // network callback; a null callback is ignored.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    if (callback != null) {
                        callback.onResult(true, message);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false, message);
                    }
                }
            }
        });
    }

    /**
     * msg is a log-style reason, such as "sdk init success", or "json parse error: " followed by
     * the raw response.
     */
    public interface InitCallback {
        void onResult(boolean success, String msg);
    }

    /**
     * Names other than the seeded facebook_key entry give null.
     */
    public static String getFacebookKey(String key) {
        return facebookKeys.get(key);
    }


    /**
     * Clears only the ChestAds preferences; the token and init cache in ChestInit are kept.
     */
    public static void clearAdCache(Context context) {
        SharedPrefs.clear(context, "ChestAds");
    }


    /**
     * Called exactly once per uploadLog call, on every path, with whether the server replied 200.
     */
    public interface LogUploadCallback {
        void onLogUploaded(boolean success);
    }
}
