package com.ad.sdk.background.config;

/**
 * 广告位下某类广告的配置
 */
public abstract class AdConfigItem {
}
