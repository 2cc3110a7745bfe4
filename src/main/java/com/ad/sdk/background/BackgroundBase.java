package com.ad.sdk.background;

/**
 * 后台服务请求类的基类
 */
public abstract class BackgroundBase {
}
