/*
 * Holds what every ad type shares: the unit id, a weak reference to its Activity, an integer state
 * used as a bit set, load timing, show timing, a failure count that drives retry backoff, a tag,
 * an ad source name for tracking and a priority. Subclasses supply show, release and getType. The
 * expected order is startLoading, then finishLoading when the load ends, then markShowStart when
 * the ad appears, with getShowDuration read afterward. reset clears only the state and the loaded
 * flag, not the timers or failCount.
 */
package com.ad.sdk.ad.factory;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ad.sdk.log.core.Logger2;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public abstract class AdBase {
  /**
   * Subclasses raise it on each load failure and set it back to 0 on success; getRetryDelay stops
   * growing once it reaches 6.
   */
  protected int failCount;// 加载失败的次数，用来计算加载间隔

  /**
   * 展示 广告
   *
   * @return show 是否成功
   */
  public abstract boolean show();

  /**
   * 释放广告资源
   */
  public abstract void release();

  /**
   * 获取广告类型
   */
  public abstract AdType getType();

  /**
   * 广告的类型
   */
  public enum AdType {
    /**
     * 原生
     */
    NATIVE("native"),
    /**
     * Banner
     */
    BANNER("banner"),
    /**
     * 插屏
     */
    INTERSTITIAL("interstitial"),
    /**
     * 激励视频
     */
    REWARDED_VIDEO("rewarded_video");

    /**
     * The labels are exactly the strings parseType accepts, so toString and parseType convert back
     * and forth.
     */
    private String label;

    AdType(String label) {
      this.label = label;
    }

    @NonNull
    @Override
    public String toString() {
      return label;
    }
  }

  @Nullable
  public static AdType parseType(String name) {
    // Unknown names return null; a null name throws NullPointerException, since a switch on a
    // String dereferences it.
    switch (name) {
      case "native":
        return AdType.NATIVE;
      case "banner":
        return AdType.BANNER;
      case "interstitial":
        return AdType.INTERSTITIAL;
      case "rewarded_video":
        return AdType.REWARDED_VIDEO;
      default:
        return null;
    }
  }

  public final String className = getClass().getSimpleName();// 所属的类名

  private int state = 0; // 广告的状态

  /**
   * 设置广告的状态
   */
  public void setState(int state) {
    this.state = state;
  }

  /**
   * 获取广告的状态
   */
  public int getState() {
    return state;
  }

  /**
   * 查看广告是否有某种状态
   */
  public boolean hasState(int targetState) {
    // True when any bit of targetState is set, so hasState(1 | 8) matches either bit; setState
    // replaces the whole value instead of adding bits.
    return (state & targetState) != 0;
  }

  /**
   * 重置广告的状态
   */
  public void reset() {
    state = 0;
    setLoaded(false);
  }

  private long loadingTime = 0; // 广告的加载时长

  protected long startTime = 0;

  private boolean loaded = false; // 是否加载成功


  /**
   * 记录广告开始加载的时间
   */
  public void startLoading() {
    // startTime is zeroed so getShowDuration reports 0 until markShowStart, and loadingTime
    // briefly holds the start timestamp rather than a duration.
    startTime = 0;
    loadingTime = System.currentTimeMillis();
  }

  /**
   * 记录广告加载结束的时间
   *
   * @return 返回广告加载的时长
   */
  public String finishLoading() {
    // Turns the stored start timestamp into elapsed milliseconds, so it is meaningful only once
    // per startLoading; a second call would subtract a duration from the clock.
    loadingTime = System.currentTimeMillis() - loadingTime;

    Logger2.log("ADVERTISING", "loadingTime: " + loadingTime);

    return String.valueOf(loadingTime);
  }

  /**
   * 获取广告加载的时长
   */
  public String getLoadingTimeText() {
    return String.valueOf(loadingTime);
  }

  /**
   * 获取广告加载的时长
   */
  public long getLoadingTime() {
    return loadingTime;
  }

  /**
   * 是否加载成功
   */
  public boolean isLoaded() {
    return loaded;
  }

  /**
   * 设置广告加载成功与否
   */
  public void setLoaded(boolean loaded) {
    this.loaded = loaded;
  }

  /**
   * 广告2次加载的间隔时间
   * 1 2 4 8 16 32 64秒(不会超过64秒)
   *
   * @return 加载的间隔
   */
  public long getRetryDelay() {
    // Doubles per failure and caps the exponent at 6: failCount 0 gives 1000 ms, 3 gives 8000 ms,
    // and 10 gives min(6, 10) = 6, so 64000 ms.
    return TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, failCount)));
  }

  private String unitId = null; // 广告的id
  protected String adSource; // 广告源

  /**
   * 获取广告来源 （给事件追踪使用的）
   */
  public String getAdSource() {
    return adSource;
  }

  /**
   * 标记广告开始展示的时刻，给埋点使用
   */
  public void markShowStart() {
    startTime = System.currentTimeMillis();
  }

  /**
   * 计算广告从展示开始到广告关闭 所花费的时间
   */
  public long getShowDuration() {
    // A non-positive startTime is returned unchanged, so the duration is 0 after startLoading or
    // before any markShowStart.
    return startTime <= 0 ? startTime : (System.currentTimeMillis() - startTime);
  }

  protected String tag = "";

  @Nullable
  private WeakReference<Activity> activityRef = null;

  public AdBase(@NonNull Activity activity, @NonNull String id) {
    this.unitId = id;
    // A weak reference lets the Activity be collected while the ad is still held, so getActivity
    // may later return null.
    activityRef = new WeakReference<>(activity);
  }

  @NonNull
  public String getTag() {
    return tag;
  }

  public void setTag(@NonNull String tag) {
    this.tag = tag;
  }

  /**
   * 获取广告的unitId
   */
  public String getUnitId() {
    return unitId;
  }

  /**
   * 获取Activity
   */
  public Activity getActivity() {
    return activityRef != null ? activityRef.get() : null;
  }

  /**
   * 广告是否可以展示，默认为是否加载成功
   */
  public boolean isReady() {
    return isLoaded();
  }

  private int requestCode = 0; // 游戏方播放广告的请求码

  public void setRequestCode(int requestCode) {
    this.requestCode = requestCode;
  }

  public int getRequestCode() {
    return requestCode;
  }

  protected String errorMessage = ""; // 最近一次加载或展示失败的原因

  public String getErrorMessage() {
    return errorMessage;
  }

  private int priority = -1;// 广告的优先级

  /**
   * 获取广告的优先级
   */
  public int getPriority() {
    return priority;
  }

  /**
   * 设置广告的优先级
   */
  public void setPriority(int priority) {
    this.priority = priority;
  }
}
