/*
 * Holds the list of unit ids and types configured for one placement and picks which cached ad to
 * show. Each call looks units up in the shared AdUnitCache, so a listed id with no cached object
 * is skipped. updateUnits replaces the list and returns the ids that dropped out so the caller can
 * unload them. play walks the list in order and shows the first ready unit; if none is ready it
 * reports failure and requests reloads by ad type. playCompleted is static and works from the unit
 * id alone: it settles the unit's state, notifies the SDK and requests a new config.
 */
package com.ad.sdk.ad;

import android.util.Pair;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.ad.sdk.ad.factory.AdBase;
import com.ad.sdk.ad.mediation.BannerAd;
import com.ad.sdk.ad.mediation.NativeOverlayAd;
import com.ad.sdk.ad.factory.strategy.StrategyAdBase;
import com.ad.sdk.background.AdInitializer;
import com.ad.sdk.base.AttributionData;
import com.ad.sdk.base.SdkManager;
import com.ad.sdk.log.core.Logger2;
import com.ad.sdk.analytics.EventTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the ad units configured for one player (ad placement).
 */
public class AdPlayer {

    private static final String TAG = "AdPlayer";
    private String playerId;
    /**
     * Ordered (id, type) pairs; being copy-on-write, the loops below iterate a snapshot while
     * updateUnits clears and refills the list.
     */
    private CopyOnWriteArrayList<Pair<String, AdBase.AdType>> units = new CopyOnWriteArrayList<>();
    /**
     * Overwritten by every non-ready unit that play visits and kept between calls, so after the
     * loop it reflects the last non-ready unit seen: whether that native overlay had a show
     * pending, plus the unit itself, or null for any other kind.
     */
    private Pair<Boolean,StrategyAdBase> pendingUnit=null;

    public AdPlayer(String playerId) {
        this.playerId = playerId;
    }

    /**
     * Returns the old ids that are absent from ads, with their old types. Example: units {a,b} and
     * ads {b,c} give a,b, then putAll adds c, then removing every key of ads leaves {a}, and units
     * becomes [b,c]. An empty ads map leaves units unchanged and returns an empty map.
     */
    @NonNull
    public HashMap<String, AdBase.AdType> updateUnits(@NonNull HashMap<String, AdBase.AdType> ads) {
        HashMap<String, AdBase.AdType> preRemoveList = new HashMap<>();
        //新列表无数据,不处理
        if (ads.size() > 0) {
            //当前列表有数据,是需要在新数据加载之前销毁
            for (Pair<String, AdBase.AdType> pair : units) {
                if (pair == null) continue;
                preRemoveList.put(pair.first, pair.second);
            }
            preRemoveList.putAll(ads);
            //清理需要使用的数据
            for (String s : ads.keySet()) {
                preRemoveList.remove(s);
            }
            //更新玩家列表为最新的数据列表
            units.clear();
            // The new order follows the HashMap's iteration order, not the config's, and that
            // order decides which unit play tries first.
            for (Map.Entry<String, AdBase.AdType> entry : ads.entrySet()) {
                if (entry != null) {
                    units.add(new Pair<>(entry.getKey(), entry.getValue()));
                }
            }
            //更新后为最新的units,之前的列表数据需要清理销毁
        }
        Logger2.debug("AD_LOADER_PLAYER", "pushUnit: player list " + units.toString());
        Logger2.debug("AD_LOADER_PLAYER", "pushUnit: pre remove list " + preRemoveList.toString());
        //返回不再使用的key-type
        return preRemoveList;
    }

    /**
     * A native overlay from either package counts as playable even when not ready; any other unit
     * must be cached and report isReady.
     */
    public boolean hasPlayableUnit() {
        for (Pair<String, AdBase.AdType> pair : units) {
            if (pair == null) continue;
            String unitId = pair.first;
            AdBase unitObject = AdUnitCache.getInstance().getUnit(unitId);
            if(unitObject instanceof NativeOverlayAd){
                return true;
            }
            if(unitObject instanceof com.ad.sdk.ad.nativescreen.NativeOverlayAd){
                return true;
            }
            if (unitObject != null && unitObject.isReady()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first ready unit in list order; if none is ready, it falls back to the last
     * native overlay seen, or null when none is listed.
     */
    public AdBase getPlayableUnit(){
        boolean hasDefault=false;
        AdBase defaultAd=null;
        for (Pair<String, AdBase.AdType> pair : units) {
            if (pair == null) continue;
            String unitId = pair.first;
            AdBase unitObject = AdUnitCache.getInstance().getUnit(unitId);
            if(unitObject instanceof NativeOverlayAd){
                defaultAd=unitObject;
                hasDefault=true;
            }
            if(unitObject instanceof com.ad.sdk.ad.nativescreen.NativeOverlayAd){
                defaultAd=unitObject;
                hasDefault=true;
            }
            if (unitObject != null && unitObject.isReady()) return unitObject;
        }
        if(hasDefault && defaultAd!=null){
            return defaultAd;
        }
        return null;
    }

    /**
     * Only the first ready unit is tried: a successful show ends the loop, while a failed show
     * reports through playCompleted and returns without trying later units or reloading.
     */
    public void play(String playId, int playRequestCode) {
        HashMap<AdBase.AdType,Integer> reloadTypes = new HashMap<>();
        boolean hasPlayed = false;
        for (Pair<String, AdBase.AdType> pair : units) {
            if (pair == null) continue;
            String unitId = pair.first;
            AdBase unitObject = AdUnitCache.getInstance().getUnit(unitId);
            if (unitObject != null && unitObject.isReady()) {
                // playCompleted gets only a unit id, so the tag and request code stored here are
                // what it later reports to and reloads for.
                unitObject.setTag(playId);
                unitObject.setRequestCode(playRequestCode);
                boolean playResult = unitObject.show();
                //原生弹窗及横幅广告展示时不禁用窗口触摸
                if(playResult && !(unitObject instanceof NativeOverlayAd) && !(unitObject instanceof com.ad.sdk.ad.nativescreen.NativeOverlayAd) && (!(unitObject instanceof BannerAd))){
                    // Set only after a successful show; playCompleted calls
                    // AttributionData.clearWindowFlag when the play ends.
                    SdkManager.getInstance().getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
                Logger2.debug("ADVERTISING", "play:" + playerId + " show " + playResult);
                if (playResult) {//直接退出
                    hasPlayed = true;
                    break;
                } else {
                    EventTracker.getInstance().track("gameAd_failed", new String[]{"player", "adtype", "adsource", "reason"}, playId, unitObject.getType().toString(), unitObject.getAdSource(), " unitobject show error");
                    EventTracker.getInstance().track("gameAd_sh_error", new String[]{"adtype", "unit_id", "adsource", "reason"}, unitObject.getType().toString(), unitObject.getUnitId(), unitObject.getAdSource(), " unitobject show error");
                    playCompleted(false, unitObject.getUnitId());//播放结束
                    return;
                }
            }else{
                if(unitObject instanceof  NativeOverlayAd){
                    StrategyAdBase nativeAdBase=(StrategyAdBase)unitObject;
                    // Each non-ready unit replaces this value, so a later unit of another kind
                    // clears what an earlier overlay set.
                    pendingUnit=new Pair<>(nativeAdBase.isShowPending(),nativeAdBase);
                }else if(unitObject instanceof com.ad.sdk.ad.nativescreen.NativeOverlayAd) {
                    StrategyAdBase nativeAdBase = (StrategyAdBase) unitObject;
                    pendingUnit = new Pair<>(nativeAdBase.isShowPending(), nativeAdBase);
                }else{
                    pendingUnit=null;
                }
                // Units missing from the cache add no reload type, and repeated types collapse
                // into one key, so each type is loaded at most once per call.
                if (unitObject != null) {
                    reloadTypes.put(unitObject.getType(),1);
                }
            }
        }
        // Reached when no unit was ready or the list is empty, because a successful show breaks
        // out and a failed show returns.
        if (!hasPlayed) {
            Logger2.debug("ADVERTISING", "play:has no unit cache");
            EventTracker.getInstance().track("gameAd_failed", new String[]{"player", "adtype", "adsource", "reason"}, playId, "null", "null", "no ad cache");
            // The placeholder is shown only when the last non-ready unit was a native overlay with
            // a show pending.
            if (pendingUnit != null && pendingUnit.first) {
                pendingUnit.second.showPlaceholder();
            }
            SdkManager.getInstance().notifyResult(false, playRequestCode, "has no unit cache");
            // The failure is reported to the SDK before the reloads are requested; reloads go per
            // ad type, not per unit id.
            Set<AdBase.AdType> keySet=reloadTypes.keySet();
            for(AdBase.AdType adtype:keySet){
                AdLoaderManager.getInstance().loadType(adtype);
            }
        }
    }

    /**
     * A native overlay with a pending removal is only hidden, with no result sent and no reload.
     * Otherwise the state is set by outcome, the request code saved by play is reported, the unit
     * is reset and released, and a config is loaded for the saved tag. An id not in the cache only
     * clears the window flag.
     */
    public static void playCompleted(boolean isSuccess, String unitId) {
        Logger2.debug("ADVERTISING", "playCompleted: isSuccess:" + isSuccess+" adUnitId:"+unitId);
        AttributionData.clearWindowFlag();
        AdBase playUnit = AdUnitCache.getInstance().getUnit(unitId);
        if (playUnit != null) {
            if(playUnit instanceof NativeOverlayAd){
                NativeOverlayAd defaultAd=(NativeOverlayAd)playUnit;
                if(defaultAd.takePendingRemoval()){
                    Logger2.debug("ADVERTISING", "playCompleted: Consume default ads");
                    defaultAd.hideView();
                    return;
                }
            }
            if(playUnit instanceof com.ad.sdk.ad.nativescreen.NativeOverlayAd){
                com.ad.sdk.ad.nativescreen.NativeOverlayAd defaultAd=(com.ad.sdk.ad.nativescreen.NativeOverlayAd)playUnit;
                if(defaultAd.takePendingRemoval()){
                    Logger2.debug("ADVERTISING", "playCompleted: Consume default ads");
                    defaultAd.hideView();
                    return;
                }
            }
            if (isSuccess) {
                playUnit.setState(32);
                SdkManager.getInstance().notifyResult(true, playUnit.getRequestCode(), "play Completed:" + unitId);
            } else {
                playUnit.setState(16);
                SdkManager.getInstance().notifyResult(false, playUnit.getRequestCode(), "play error:" + unitId);
            }
            playUnit.reset();
            playUnit.release();
            // The tag stored by play, the player id, is passed as both the first and the fifth
            // argument.
            AdInitializer.loadAdConfig(SdkManager.getInstance().getActivity(), playUnit.getTag(), playUnit.getType().toString(), playUnit.getAdSource(), playUnit.getTag(), null);
            Logger2.debug("ADVERTISING", "playCompleted: AdUnitId:" + playUnit.getUnitId() + " => 请求广告配置！");
        }
    }

    /**
     * Closes native overlays that lack state 2 or have a pending removal, and returns whether any
     * was closed. The first banner found showing is closed and returns true at once, leaving later
     * units untouched.
     */
    public boolean flushDefaultAds(){
        boolean handled=false;
        for (Pair<String, AdBase.AdType> pair : units) {
            if (pair == null) continue;
            String unitId = pair.first;
            AdBase unitObject = AdUnitCache.getInstance().getUnit(unitId);
            if(unitObject instanceof NativeOverlayAd ){
                // Because || short-circuits, takePendingRemoval is called only on units that have
                // state 2.
                if(!unitObject.hasState(2) || ((NativeOverlayAd)unitObject).takePendingRemoval()){
                    ((NativeOverlayAd)unitObject).close();
                    handled=true;
                }
            }
            if(unitObject instanceof com.ad.sdk.ad.nativescreen.NativeOverlayAd ){
                if(!unitObject.hasState(2) || ((com.ad.sdk.ad.nativescreen.NativeOverlayAd)unitObject).takePendingRemoval()){
                    ((com.ad.sdk.ad.nativescreen.NativeOverlayAd)unitObject).close();
                    handled=true;
                }
            }
            if (unitObject instanceof BannerAd) {
                BannerAd bannerAd=(BannerAd)unitObject;
                if(bannerAd.isViewShown()){
                    bannerAd.closeAd();
                    return  true;
                }
            }
        }
        return handled;
    }
}
