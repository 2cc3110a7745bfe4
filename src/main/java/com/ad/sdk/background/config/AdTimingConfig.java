/*
 * Immutable banner settings in minutes, fixed at construction: position, height, start delay, show
 * time and refresh interval.
 */
package com.ad.sdk.background.config;

/**
 * Banner的配置，时间单位为分钟
 */
public class AdTimingConfig extends AdConfigItem {
    private final int position;
    private final int height;
    private final int startDelayMinutes;
    private final int showMinutes;
    private final int refreshMinutes;

    /**
     * 默认：底部居中，不自动展示，不定时关闭
     */
    public AdTimingConfig() {
        // Position 0, height 0, start delay -1 and zero show and refresh times.
        this(0, 0, -1, 0, 0);
    }

    public AdTimingConfig(int position, int height, int startDelayMinutes, int showMinutes, int refreshMinutes) {
        this.position = position;
        this.height = height;
        this.startDelayMinutes = startDelayMinutes;
        this.showMinutes = showMinutes;
        this.refreshMinutes = refreshMinutes;
    }

    public int getPosition() {
        return position;
    }

    public int getStartDelayMinutes() {
        return startDelayMinutes;
    }

    public int getShowMinutes() {
        return showMinutes;
    }

    public int getRefreshMinutes() {
        return refreshMinutes;
    }
}
