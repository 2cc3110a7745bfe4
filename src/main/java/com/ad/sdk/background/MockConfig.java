/*
 * Static switches and canned JSON responses for running without the server; both switches start
 * off.
 */
package com.ad.sdk.background;

/**
 * 本地Mock配置，默认关闭；打开后init和广告配置直接解析这里的数据，不请求服务端
 */
public class MockConfig {
    public static boolean mockInit = false;
    public static boolean mockAd = false;
    public static String mockInitConfig = "{\"code\":0,\"data\":{\"token\":\"mock\",\"app_info\":{\"cache_tm\":0,\"facebook_key\":\"\",\"addition\":{}}}}";
    public static String mockAdConfig = "{\"code\":0,\"data\":{}}";
}
