/*
 * Immutable snapshot of the logging settings, built only through the nested Builder. A Builder
 * starts either from the LogDefaults values or from a copy of an existing config. Its setters
 * change it fluently, and build() copies every field into a new LogConfig. LogManager reads these
 * fields to decide whether a message goes to logcat, whether it is appended to the upload file,
 * and which upload strategy runs. The fields are final, so changing a setting means building a new
 * instance and swapping it in.
 */
package com.ad.sdk.log;

/**
 * 日志配置：本地打印的开关和级别，上传的开关、级别和触发方式
 */
public class LogConfig {
    private final boolean localLogEnabled;
    /**
     * Uses the android.util.Log priority numbers; a message passes when its level is greater than
     * or equal to this value.
     */
    private final int localLogLevel;
    private final boolean uploadEnabled;
    private final int uploadLogLevel;
    /**
     * Per LogDefaults, 1 selects timed upload and 2 selects upload by file size.
     */
    private final int triggerType;
    private final int minuteInterval;
    private final int fileSizeInterval;

    /**
     * Private, so instances come only from Builder.build(), which passes itself in.
     */
    private LogConfig(Builder builder) {
        localLogEnabled = builder.localLogEnabled;
        localLogLevel = builder.localLogLevel;
        uploadEnabled = builder.uploadEnabled;
        uploadLogLevel = builder.uploadLogLevel;
        triggerType = builder.triggerType;
        minuteInterval = builder.minuteInterval;
        fileSizeInterval = builder.fileSizeInterval;
    }

    public boolean isLocalLogEnabled() {
        return localLogEnabled;
    }

    public int getLocalLogLevel() {
        return localLogLevel;
    }

    public boolean isUploadEnabled() {
        return uploadEnabled;
    }

    public int getUploadLogLevel() {
        return uploadLogLevel;
    }

    public int getTriggerType() {
        return triggerType;
    }

    /**
     * 定时上传的间隔，毫秒
     */
    public int getMinuteInterval() {
        // Despite the name, the value is in milliseconds; the builder default is 30 * 60000 =
        // 1800000.
        return minuteInterval;
    }

    /**
     * 按大小上传的阈值，KB
     */
    public int getFileSizeInterval() {
        // The builder default is 1 * 1024 = 1024 KB.
        return fileSizeInterval;
    }

    public static class Builder {
        private boolean localLogEnabled = false;
        private int localLogLevel = LogDefaults.defaultLogLevel;
        private boolean uploadEnabled = false;
        private int uploadLogLevel = LogDefaults.defaultUploadLogLevel;
        private int triggerType = LogDefaults.defaultTriggerType;
        /**
         * Converts the default minute count to milliseconds: 30 * 60000 = 1800000, well inside the
         * int range.
         */
        private int minuteInterval = LogDefaults.defaultMinuteIntervals * LogDefaults.minuteUnit;
        /**
         * Converts the default 1 MB to KB.
         */
        private int fileSizeInterval = LogDefaults.defaultFileSizeIntervals * LogDefaults.sizeUnit;

        public Builder() {
        }

        /**
         * Package-private copy constructor used by LogManager.getConfigBuilder, so a caller can
         * change a few fields of the current config and keep the rest.
         */
        Builder(LogConfig config) {
            localLogEnabled = config.localLogEnabled;
            localLogLevel = config.localLogLevel;
            uploadEnabled = config.uploadEnabled;
            uploadLogLevel = config.uploadLogLevel;
            triggerType = config.triggerType;
            minuteInterval = config.minuteInterval;
            fileSizeInterval = config.fileSizeInterval;
        }

        public Builder setLocalLogEnabled(boolean localLogEnabled) {
            this.localLogEnabled = localLogEnabled;
            return this;
        }

        public Builder setLocalLogLevel(int localLogLevel) {
            this.localLogLevel = localLogLevel;
            return this;
        }

        public Builder setUploadEnabled(boolean uploadEnabled) {
            this.uploadEnabled = uploadEnabled;
            return this;
        }

        public Builder setUploadLogLevel(int uploadLogLevel) {
            this.uploadLogLevel = uploadLogLevel;
            return this;
        }

        public Builder setTriggerType(int triggerType) {
            this.triggerType = triggerType;
            return this;
        }

        public Builder setMinuteInterval(int minuteInterval) {
            this.minuteInterval = minuteInterval;
            return this;
        }

        public Builder setFileSizeInterval(int fileSizeInterval) {
            this.fileSizeInterval = fileSizeInterval;
            return this;
        }

        /**
         * Each call returns a new instance, so later setter calls on this builder do not affect
         * configs already built.
         */
        public LogConfig build() {
            return new LogConfig(this);
        }
    }
}
