/*
 * Tracks the ad unit ids of one ad type and drives their loading and retries. Owners register ids
 * through addUnit and drop them through removeUnit, which keeps a per-id owner set, so an id stays
 * pending until its last owner leaves. loadAll copies pending ids into the loading list, and
 * loadNext starts each cached unit that is neither loaded nor already in state 1. Results come
 * back through onLoadResult, which sets the unit's state and loaded flag. onLoaded then reports to
 * SdkManager and, on failure, schedules another start after a delay. The unit objects themselves
 * live in AdUnitCache and are looked up by id.
 */
package com.ad.sdk.ad;

import androidx.annotation.NonNull;

import com.ad.sdk.ad.factory.AdBase;
import com.ad.sdk.base.SdkManager;
import com.ad.sdk.base.ThreadUtil;
import com.ad.sdk.log.core.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class AdLoader {

    public static final String TAG = "AdLoader";
    /**
     * Registered ids in insertion order; loadNext uses the first entry as the id in its no-units
     * report.
     */
    private List<String> pendingUnits = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Ids that loadNext walks; loadAll fills it from pendingUnits without duplicates.
     */
    private List<String> loadingUnits = Collections.synchronizedList(new ArrayList<String>());
    /**
     * 广告单元与其持有者的映射关系
     */
    private ConcurrentHashMap<String, CopyOnWriteArraySet<String>> unitOwners = new ConcurrentHashMap<>();
    /**
     * Per-id retry counters, reset to 0 when loadNext starts a unit and cleared by loadAll.
     */
    private ConcurrentHashMap<String, Integer> retryCounts;
    private AdBase.AdType adType;
    private int retryCount = 0;
    private final int maxRetries = 3;
    private final int timeoutMs = 20000;

    AdLoader(AdBase.AdType type) {
        retryCounts = new ConcurrentHashMap<>();
        adType = type;
    }

    /**
     * An id that is already pending is not added again, but its owner is recorded. Returns true
     * only when the id is newly added.
     */
    public boolean addUnit(@NonNull String owner, @NonNull String unitId) {
        boolean res = false;
        // For a new id, an owner set left over from earlier is reused rather than replaced.
        if (!pendingUnits.contains(unitId)) {
            res = pendingUnits.add(unitId);
            if (unitOwners.containsKey(unitId)) {
                unitOwners.get(unitId).add(owner);
            } else {
                CopyOnWriteArraySet<String> owners = new CopyOnWriteArraySet<>();
                owners.add(owner);
                unitOwners.put(unitId, owners);
            }
        } else {
            // For an existing id, computeIfAbsent covers an id whose owner set is missing, so the
            // owner is still recorded.
            unitOwners.computeIfAbsent(unitId, id -> new CopyOnWriteArraySet<>()).add(owner);
            Logger2.debug("AD_LOADER_PLAYER", " pushUnit: already existed ");
        }
        Logger2.debug("AD_LOADER_PLAYER", " pushUnit: loader units " + pendingUnits.toString());
        return res;
    }

    public boolean removeUnit(@NonNull String owner, @NonNull String unitId) {
        boolean res = false;
        // Nothing happens unless the id is both pending and has owners. For example, with owners
        // {A, B}, removing A returns false and keeps the unit. Removing B then empties the set,
        // drops the id from pending and removes the unit from AdUnitCache, returning true.
        if (pendingUnits.contains(unitId) && unitOwners.containsKey(unitId)) {
            CopyOnWriteArraySet<String> owners = unitOwners.get(unitId);
            if (owners != null) {
                owners.remove(owner);
                if (owners.isEmpty()) {
                    unitOwners.remove(unitId);
                    res = pendingUnits.remove(unitId);
                    AdUnitCache.getInstance().removeUnit(unitId);
                }
            }
        }
        Logger2.debug("AD_LOADER_PLAYER", "removeUnit after: loader list " + pendingUnits.toString());
        return res;
    }

    public void loadAll() {
        // The counters are reset so that each loadAll starts a fresh round.
        retryCount = 0;
        retryCounts.clear();
        if (pendingUnits.size() > 0) {
            for (int i = 0; i < pendingUnits.size(); i++) {
                String adUnit = pendingUnits.get(i);
                if (!loadingUnits.contains(adUnit)) {
                    loadingUnits.add(adUnit);
                }
            }
            loadNext();
        } else {
            // With nothing pending, SdkManager is told that init failed and no loading starts.
            SdkManager.getInstance().notifyInitResult(false, "loading... unit");
        }
    }

    public void loadNext() {
        if (loadingUnits.size() > 0) {
            for (String unitId : loadingUnits) {
                AdBase unitObject = AdUnitCache.getInstance().getUnit(unitId);
                // Units missing from the cache, already loaded or already in state 1 are skipped.
                // Setting state 1 before startLoading keeps a later call from starting the same
                // unit twice.
                if (unitObject != null && !unitObject.isLoaded() && !unitObject.hasState(1)) {
                    retryCounts.put(unitId, 0);
                    Logger2.debug("ADVERTISING", "loadTaskWorking: unit:" + unitId + " mAdType:" +
                            adType + " loading.");
                    unitObject.setState(1);
                    unitObject.startLoading();
                }
            }
        } else if (retryCount < maxRetries) {
            // An empty loading list is reported as a single failure through onLoaded, which
            // schedules a retry for the first pending id.
            onLoaded(false, pendingUnits.size() > 0 ? pendingUnits.get(0) : "", "all no ads found.");
        }
    }

    /**
     * Reports the load result; on failure the unit is loaded again after its retry delay.
     * @param unitId pending unitId
     */
    public void onLoaded(boolean success, final String unitId, String message) {
        if (success) {
            Logger2.debug("ADVERTISING", "loaded: mAdType:" + adType + " [success]");
            SdkManager.getInstance().notifyInitResult(true, message);
            retryCount = 0;
        } else {
            Logger2.error("ADVERTISING", "loaded: mAdType:" + adType + " [unsuccessful]");
            SdkManager.getInstance().notifyInitResult(false, message);
            // 失败后重新加载该单元
            int count = retryCounts.containsKey(unitId) ? retryCounts.get(unitId) : maxRetries;
            // The default delay is 20000 ms, replaced by the unit's own retry delay when the unit
            // is cached.
            long delayTime = timeoutMs;
            AdBase unitObject = AdUnitCache.getInstance().getUnit(unitId);
            if (unitObject != null) {
                delayTime = unitObject.getRetryDelay();
            }
            Logger2.debug("ADVERTISING", "loaded: mAdType:" + adType +
                    " =>重新加载！" + count + " delayTime: " + delayTime);
            ThreadUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The unit is looked up again when the delay ends, so a unit removed in the
                    // meantime is not restarted.
                    AdBase unitObject = AdUnitCache.getInstance().getUnit(unitId);
                    if (unitObject != null) {
                        unitObject.setState(1);
                        unitObject.startLoading();
                    }
                }
            }, delayTime);
        }
    }

    /**
     * Results for ids that are not in AdUnitCache are dropped without any report.
     */
    public void onLoadResult(boolean success, final String unitId) {
        // reset current unit load type flag
        AdBase adUnit = AdUnitCache.getInstance().getUnit(unitId);
        if (adUnit != null) {
            if (success) {
                adUnit.setState(2);
                adUnit.setLoaded(true);
                onLoaded(true, unitId, "");
            } else {
                adUnit.setLoaded(false);
                adUnit.setState(16);
                onLoaded(false, unitId, "");
            }
        }
    }

    public void cancelAll() {
        for (int i = 0; i < pendingUnits.size(); i++) {
            String unitId = pendingUnits.get(i);
            AdBase adUnit = AdUnitCache.getInstance().getUnit(unitId);
            if (adUnit != null) {
                // Clearing the loaded flag lets these units pass loadNext's isLoaded check on the
                // next loadAll.
                adUnit.setLoaded(false);
            }
        }
    }

} // end class
