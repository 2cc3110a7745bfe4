package com.ad.sdk.ad.factory.strategy;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * 视图类广告的展示策略
 */
public interface AdStrategy {

  /**
   * 广告视图
   */
  @Nullable
  View getView();

  /**
   * 遮罩层
   */
  @Nullable
  View getShadeView();

  /**
   * 没有可用广告时展示占位图
   */
  boolean showPlaceholder();

  /**
   * 隐藏广告视图
   */
  void hideView();

  /**
   * 读取并清除待移除标记
   */
  boolean takePendingRemoval();

  /**
   * 按配置摆放遮罩层
   */
  @Nullable
  View applyShadeLayout();

  /**
   * 是否配置了占位图
   */
  boolean isShowPending();
}
