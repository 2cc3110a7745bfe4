/*
 * Settings for a native ad: show type, shade timing and a placeholder image, with all times in
 * seconds. NativeOverlayAd reads the shade type, the start and stay times and the placeholder.
 * Number fields start at zero and the placeholder starts empty.
 */
package com.ad.sdk.background.config;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生广告的配置，时间单位为秒
 */
public class AdConfig extends AdConfigItem {

    public enum AdShowType {
        /**
         * 非全屏（弹窗）
         */
        SCREEEN,
        /**
         * 全屏
         */
        FULL_SCREEN
    }

    /**
     * Full screen unless set otherwise.
     */
    private AdShowType showType = AdShowType.FULL_SCREEN;
    private int closeButtonSize;
    /**
     * 0 means no shade in NativeOverlayAd.applyShadeLayout.
     */
    private int shadeType;
    /**
     * Seconds after the show before the shade appears; NativeOverlayAd treats negative values as
     * 0.
     */
    private int shadeStartTime;
    /**
     * Seconds the shade stays visible; 0 or less disables the shade timing.
     */
    private int shadeStayTime;
    private int shadeIntervalTime;
    private int shadeTime;
    /**
     * Starts empty rather than null, so isEmpty checks work before any setter runs.
     */
    private String placeholder = "";
    private final List<AdConfigItem> items = new ArrayList<>();

    public AdShowType getShowType() {
        return showType;
    }

    public void setShowType(AdShowType showType) {
        this.showType = showType;
    }

    public void setCloseButtonSize(int closeButtonSize) {
        this.closeButtonSize = closeButtonSize;
    }

    public int getShadeType() {
        return shadeType;
    }

    public void setShadeType(int shadeType) {
        this.shadeType = shadeType;
    }

    public int getShadeStartTime() {
        return shadeStartTime;
    }

    public void setShadeStartTime(int shadeStartTime) {
        this.shadeStartTime = shadeStartTime;
    }

    public int getShadeStayTime() {
        return shadeStayTime;
    }

    public void setShadeStayTime(int shadeStayTime) {
        this.shadeStayTime = shadeStayTime;
    }

    public int getShadeIntervalTime() {
        return shadeIntervalTime;
    }

    public void setShadeIntervalTime(int shadeIntervalTime) {
        this.shadeIntervalTime = shadeIntervalTime;
    }

    public int getShadeTime() {
        return shadeTime;
    }

    public void setShadeTime(int shadeTime) {
        this.shadeTime = shadeTime;
    }

    /**
     * 占位图的地址，空字符串表示没有占位图
     */
    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * Returns the live list, so callers add and remove items in place.
     */
    public List<AdConfigItem> getItems() {
        return items;
    }
}
