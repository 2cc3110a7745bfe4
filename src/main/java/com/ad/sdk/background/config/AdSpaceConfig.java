/*
 * One ad space's config: an ordered map from unit id to ad type, and a list of per-type settings
 * that getUnitConfig looks up by the class matching the ad type.
 */
package com.ad.sdk.background.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ad.sdk.ad.factory.AdBase;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 一个广告位的配置：按顺序的广告单元和各类广告的配置
 */
public class AdSpaceConfig {
    private final String spaceId;
    /**
     * A LinkedHashMap keeps the units in insertion order.
     */
    private final LinkedHashMap<String, AdBase.AdType> units;
    private final List<AdConfigItem> items;

    public AdSpaceConfig(@NonNull String spaceId, @NonNull LinkedHashMap<String, AdBase.AdType> units, @NonNull List<AdConfigItem> items) {
        this.spaceId = spaceId;
        this.units = units;
        this.items = items;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public LinkedHashMap<String, AdBase.AdType> getUnits() {
        return units;
    }

    /**
     * Banner取AdTimingConfig，原生取AdConfig，其他类型没有配置
     */
    @Nullable
    public AdConfigItem getUnitConfig(AdBase.AdType type) {
        // BANNER maps to AdTimingConfig and NATIVE to AdConfig; any other type has no class, so
        // the loop matches nothing and null is returned.
        Class<? extends AdConfigItem> kind = type == AdBase.AdType.BANNER ? AdTimingConfig.class
                : type == AdBase.AdType.NATIVE ? AdConfig.class : null;
        for (AdConfigItem item : items) {
            // If several items share a class, the first one wins.
            if (kind != null && kind.isInstance(item)) {
                return item;
            }
        }
        return null;
    }
}
