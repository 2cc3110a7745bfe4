/*
 * Keeps loaded ad unit objects in one list shared across the SDK and looks them up, adds and
 * removes them by unit id. Lookups are linear scans on getUnitId. pushUnit refuses an object whose
 * id is already present, so each id pushed through it appears at most once.
 */
package com.ad.sdk.ad;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ad.sdk.ad.factory.AdBase;
import com.ad.sdk.log.core.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shared cache of loaded ad units, looked up by unit id.
 */
public class AdUnitCache {
    private final String tag = AdUnitCache.class.getSimpleName();

    private static AdUnitCache instance;

    private @NonNull
    List<AdBase> units;

    private ConcurrentHashMap<String, ViewGroup> viewGroups;

    public static AdUnitCache getInstance() {
        if (instance == null) {
            instance = new AdUnitCache();
        }
        return instance;
    }

    public AdUnitCache() {
        // Wrapped so that single adds and removes from different threads don't corrupt the list.
        // The methods below are synchronized as well, so iterations and check-then-add run whole.
        units = Collections.synchronizedList(new ArrayList<>());
        viewGroups = new ConcurrentHashMap<>();
    }

    /**
     * Returns the first unit whose id matches, or null for a null or unknown id; AdPlayer treats
     * null as not cached.
     */
    @Nullable
    public synchronized AdBase getUnit(String id) {
        if (id != null) {
            for (int i = 0; i < units.size(); i++) {
                AdBase adUnit = units.get(i);
                if (adUnit.getUnitId().equals(id)) {
                    return adUnit;
                }
            }
        }
        return null;
    }

    /**
     * pushUnit calls this while holding the lock; Java monitors are reentrant, so the nested
     * synchronized call does not block.
     */
    public synchronized boolean hasUnit(@NonNull String id) {
        for (AdBase adUnit : units) {
            if (adUnit.getUnitId().equals(id)) return true;
        }
        return false;
    }

    /**
     * Returns true only for a non-null object with a new id; a duplicate id keeps the existing
     * object rather than replacing it.
     */
    public synchronized boolean pushUnit(@Nullable AdBase unitObject) {
        boolean localPush=false;
        if(unitObject!=null && !hasUnit(unitObject.getUnitId())){
            localPush=units.add(unitObject);
        }
        Logger2.debug("AD_LOADER_PLAYER", "pushUnitObject: unitObject list push " + localPush + " " + units.toString());
        return localPush;
    }

    /**
     * Removes only the first match, which is enough while pushUnit keeps ids unique; an unknown id
     * leaves the list unchanged.
     */
    public synchronized void removeUnit(@NonNull String id) {
        Iterator<AdBase> it = units.iterator();
        while (it.hasNext()) {
            AdBase adUnit = it.next();
            if (adUnit != null && adUnit.getUnitId().equals(id)) {
                it.remove();
                break;
            }
        }
        Logger2.debug("AD_LOADER_PLAYER", "removeUnitObjects after: unitObject list " + units.toString());
    }
}
