/*
 * Holds the defaults that LogConfig.Builder starts from. The fields are mutable statics read when
 * a Builder is constructed, so changing them affects only builders created afterwards.
 */
package com.ad.sdk.log;

import android.util.Log;

/**
 * 日志配置的默认值，级别与android.util.Log一致（2..7）
 */
public class LogDefaults {
    public static int defaultLogLevel = Log.DEBUG;
    public static int defaultUploadLogLevel = Log.ERROR;
    /**
     * 1 定时上传，2 按文件大小上传
     */
    public static int defaultTriggerType = 1;
    public static int defaultMinuteIntervals = 30;
    public static int defaultFileSizeIntervals = 1;
    /**
     * 服务端的分钟换算为毫秒
     */
    public static int minuteUnit = 60 * 1000;
    /**
     * 服务端的MB换算为KB
     */
    public static int sizeUnit = 1024;
}
