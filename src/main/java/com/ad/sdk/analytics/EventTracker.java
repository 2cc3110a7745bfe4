/*
 * Logs analytics events as an event name followed by a JSON object whose keys and values are
 * paired by position.
 */
package com.ad.sdk.analytics;

import androidx.annotation.NonNull;

import com.ad.sdk.log.core.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件打点：事件名和按顺序配对的属性，写入SDK日志
 */
public class EventTracker {

    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public void track(@NonNull String event, @NonNull String[] keys, Object... values) {
        JSONObject properties = new JSONObject();
        try {
            // Pairing stops at the shorter array, so extra keys or values are dropped.
            for (int i = 0; i < keys.length && i < values.length; i++) {
                properties.put(keys[i], values[i]);
            }
        } catch (JSONException e) {
            Logger2.exception("EVENT", e, "track " + event);
        }
        Logger2.info("EVENT", event + " " + properties);
    }
}
