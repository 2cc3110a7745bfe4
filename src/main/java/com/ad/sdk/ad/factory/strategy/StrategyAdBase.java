/*
 * Adds to AdBase the server-side AdConfig, a fill level with its range, and default answers for
 * the strategy hooks. canShowDirectly and shouldRetry both return false and onShown does nothing
 * until a subclass overrides them.
 */
package com.ad.sdk.ad.factory.strategy;

import android.app.Activity;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ad.sdk.background.config.AdConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有广告的基类
 */
public abstract class StrategyAdBase extends com.ad.sdk.ad.factory.AdBase implements AdStrategy {

  /**
   * Static, so one list is shared by every instance of every subclass; it is filled once, when the
   * class loads, with four fixed pairs, the first two equal.
   */
  static protected List<Pair<Integer, Integer>>   sizeRanges = new ArrayList<>();

  static {
    sizeRanges.add(new Pair<>(10, 50));
    sizeRanges.add(new Pair<>(10, 50));
    sizeRanges.add(new Pair<>(15, 55));
    sizeRanges.add(new Pair<>(20, 60));
  }

  /**
   * ad API 返回的 广告的 配置
   */
  protected AdConfig config;

  public final void setConfig(AdConfig config) {
    this.config = config;
  }

  @Nullable
  public final AdConfig getConfig() {
    return config;
  }

  /**
   * 广告的等级 不是广告的级别
   */
  protected int level = 0;
  protected Pair<Integer,Integer>  levelRange = null;

  /**
   * 设置广告的填充等级
   */
  public final void setLevel(int level, Pair<Integer,Integer>  levelRange) {
    this.level = level;
    this.levelRange = levelRange;
  }

  public StrategyAdBase(@NonNull Activity activity, @NonNull String id) {
    super(activity, id);
  }

  /**
   * 广告是否有 api 配置
   */
  public boolean hasConfigAd() {
    // True only when a config was set and its item list is non-null; an empty item list still
    // counts as configured.
    return config != null && config.getItems() != null;
  }

  /**
   * 对于广告存在 广告的内容等已经知道的情况下，是否可以直接cache 下来进行 展示
   */
  public boolean canShowDirectly() {
    return false;
  }

  /**
   * 广告是否需要 按照一定的间隔时间进行加载(失败后的重新加载时间间隔)
   */
  public boolean shouldRetry() {
    return false;
  }

  /**
   * 广告展示结束
   */
  public void onShown() {

  }

  @Nullable
  @Override
  public View getView() {
    return null;
  }

  @Nullable
  @Override
  public View getShadeView() {
    return null;
  }

  @Override
  public boolean showPlaceholder() {
    return false;
  }

  @Override
  public void hideView() {
  }

  @Override
  public boolean takePendingRemoval() {
    return false;
  }

  @Nullable
  @Override
  public View applyShadeLayout() {
    return null;
  }

  @Override
  public boolean isShowPending() {
    return config != null && !config.getPlaceholder().isEmpty();
  }
}
