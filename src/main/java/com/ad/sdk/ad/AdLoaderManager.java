/*
 * Holds one AdLoader per ad type, four in all, behind a lazily created process-wide instance. It
 * routes unit registration, removal, reloads and load results to the loader of the matching type.
 * registerUnits is the entry point for an ad space config: it records the space as the owner of
 * each unit, creates and caches the unit object the first time its id is seen, and starts loading.
 * notifyLoaded and notifyFailed forward results from the ad units to their loader's onLoadResult.
 */
package com.ad.sdk.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ad.sdk.ad.factory.AdBase;
import com.ad.sdk.ad.factory.AdUnitFactory;
import com.ad.sdk.background.config.AdSpaceConfig;
import com.ad.sdk.log.core.Logger2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告加载器管理者
 */
public class AdLoaderManager {

    private static final String TAG = "AdLoaderManager";
    @NonNull
    private ConcurrentHashMap<AdBase.AdType, AdLoader> loaders;
    /**
     * volatile works with the double check in getInstance so that only one instance is built
     * across threads and other threads see it fully constructed.
     */
    private static volatile AdLoaderManager instance;

    public static AdLoaderManager getInstance() {
        if (instance == null) {
            synchronized (AdLoaderManager.class) {
                if (instance == null) {
                    instance = new AdLoaderManager();
                }
            }
        }
        return instance;
    }

    private AdLoaderManager() {
        loaders = new ConcurrentHashMap<>();
        loaders.put(AdBase.AdType.REWARDED_VIDEO, new AdLoader(AdBase.AdType.REWARDED_VIDEO));
        loaders.put(AdBase.AdType.INTERSTITIAL, new AdLoader(AdBase.AdType.INTERSTITIAL));
        loaders.put(AdBase.AdType.NATIVE, new AdLoader(AdBase.AdType.NATIVE));
        loaders.put(AdBase.AdType.BANNER, new AdLoader(AdBase.AdType.BANNER));
    }

    /**
     * Returns null for a type without a loader; the constructor maps only the four types below.
     */
    @Nullable
    public AdLoader getLoader(@NonNull AdBase.AdType adType) {
        return loaders.get(adType);
    }

    public void registerUnits(@NonNull AdSpaceConfig spaceConfig) {
        HashMap<String, AdBase.AdType> configUnits = spaceConfig.getUnits();
        if (configUnits.size() > 0) {
            for (Map.Entry<String, AdBase.AdType> entry : configUnits.entrySet()) {
                if (entry == null) {
                    continue;
                }
                AdBase.AdType adType = entry.getValue();
                String unitId = entry.getKey();
                // Entries with a null type or an empty id are skipped without a log.
                if (adType != null && !unitId.isEmpty()) {
                    if (loaders.containsKey(adType)) {
                        AdLoader loader = loaders.get(adType);
                        if (loader != null) {
                            // The space id is used as the owner, so a later removeUnits call with
                            // that id and those units releases them.
                            loader.addUnit(spaceConfig.getSpaceId(), unitId);
                            // A unit object is created only once per id; a second space that
                            // shares the id reuses the cached object.
                            if (AdUnitCache.getInstance().getUnit(unitId) == null) {
                                AdBase unitObject = AdUnitFactory.createAd(adType, unitId, spaceConfig.getUnitConfig(adType));
                                AdUnitCache.getInstance().pushUnit(unitObject);
                            }
                            // 注册单元后，加载该范围内所有的广告
                            loader.loadAll();
                            continue;
                        }
                    }
                    // Reached only when the type has no loader.
                    Logger2.debug("AD_LOADER_PLAYER", " UnitLoader is null");
                }
            }
        } else {
            Logger2.debug("AD_LOADER_PLAYER", " setLoaderUnit error");
        }
        // Logged after every call, whether or not it succeeded.
        Logger2.debug("SDK", "pushUnit add unit or create uniObject error!");
    }

    public void removeUnits(@NonNull String owner, @NonNull HashMap<String, AdBase.AdType> configUnits) {
        for (Map.Entry<String, AdBase.AdType> entry : configUnits.entrySet()) {
            if (entry != null) {
                String unitId = entry.getKey();
                AdBase.AdType adType = entry.getValue();
                AdLoader loader = loaders.get(adType);
                if (loader != null) {
                    loader.removeUnit(owner, unitId);
                }
            }
        }
    }

    public void reloadAll() {
        Set<AdBase.AdType> types = loaders.keySet();
        for (AdBase.AdType type : types) {
            AdLoader loader = loaders.get(type);
            if (loader != null) {
                // cancelAll runs first so that units already loaded get their flag cleared and are
                // started again by loadAll.
                loader.cancelAll();
                loader.loadAll();
            }
        }
    }

    public void loadType(AdBase.AdType adType) {
        if (adType != null) {
            AdLoader loader = loaders.get(adType);
            if (loader != null) {
                loader.loadAll();
            }
        }
    }

    public void notifyLoaded(String unitId, @NonNull AdBase.AdType adType) {
        AdLoader loader = getLoader(adType);
        // A null id or a type without a loader drops the result.
        if (unitId != null && loader != null) {
            loader.onLoadResult(true, unitId);
        }
    }

    public void notifyFailed(String unitId, @NonNull AdBase.AdType adType) {
        AdLoader loader = getLoader(adType);
        if (unitId != null && loader != null) {
            loader.onLoadResult(false, unitId);
        }
    }
}
