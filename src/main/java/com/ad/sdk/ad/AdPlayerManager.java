/*
 * Maps player ids to AdPlayer objects and routes config updates, play requests and cache checks to
 * them. initPlayers must run first: setPlayerUnits, play and checkCache all ignore or fail on ids
 * it did not register. For each player it also keeps a one-time flag for the first cache report
 * and the time of the last no-cache event; the first report is timed against recordStartTime.
 */
package com.ad.sdk.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ad.sdk.ad.factory.AdBase;
import com.ad.sdk.background.config.AdSpaceConfig;
import com.ad.sdk.base.SdkManager;
import com.ad.sdk.log.core.Logger2;
import com.ad.sdk.analytics.EventTracker;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one {@link AdPlayer} per player id and reports cache statistics.
 */
public class AdPlayerManager {

    private static final String TAG = "AdPlayerManager";
    private static AdPlayerManager instance;

    private ConcurrentHashMap<String, AdPlayer> players;
    /**
     * Time of the last gameAd_nocache event for each player, seeded with 0 so the first miss is
     * always reported.
     */
    private ConcurrentHashMap<String,Long> lastNoCacheTime;
    /**
     * True for a player until checkCache has sent its single first_cache event.
     */
    private ConcurrentHashMap<String,Boolean> firstCacheFlags;
    /**
     * Stays 0 until recordStartTime runs; in that case process_time is the raw epoch milliseconds.
     */
    private long startTime=0;

    public static AdPlayerManager getInstance() {
        if (instance == null) {
            instance = new AdPlayerManager();
        }
        return instance;
    }

    public AdPlayerManager() {
        players = new ConcurrentHashMap<String, AdPlayer>();
        lastNoCacheTime=new ConcurrentHashMap<String,Long>();
        firstCacheFlags=new ConcurrentHashMap<String,Boolean>();
    }

    public void recordStartTime(){
        startTime= System.currentTimeMillis();
    }


    /**
     * Ids are trimmed and blanks skipped, and an id already present keeps its player and counters,
     * so a repeat call only adds new players. An empty array logs an error and registers nothing.
     */
    public void initPlayers(@NonNull String[] playerIds){
        int length=playerIds.length;
        if(length>0){
            String playId;
            for (int i = 0; i < length; i++) {
                playId=playerIds[i].trim();
                if(!playId.isEmpty()){
                    if(!players.containsKey(playId)){
                        AdPlayer player=new AdPlayer(playId);
                        players.put(playId,player);
                        lastNoCacheTime.put(playId,0l);
                        firstCacheFlags.put(playId,true);
                    }
                }
            }
        }else{
            Logger2.error("SDK","initPlayer ad config is error ");
        }

    }

    /**
     * Replaces the units of the config's space id and passes the dropped ids to
     * AdLoaderManager.removeUnits; a space id that initPlayers never registered is only logged.
     */
    public void setPlayerUnits(@NonNull AdSpaceConfig adConfig) {
        HashMap<String, AdBase.AdType> ads = adConfig.getUnits();
        String player = adConfig.getSpaceId();
        if (players.containsKey(player)) {
            AdPlayer unitPlayer = players.get(player);
            if (unitPlayer != null) {
                HashMap<String, AdBase.AdType> unloadList=unitPlayer.updateUnits(ads);
                AdLoaderManager.getInstance().removeUnits(player,unloadList);
            }else{
                Logger2.debug("setPlayerUnit", player + " player is null ");
            }
        } else {
            Logger2.debug("setPlayerUnit", player + " player is null ");
        }
    }

    public void play(String playId, int playRequestCode) {
        AdPlayer player = players.get(playId);
        if (player != null) {
            player.play(playId, playRequestCode);
        } else {
            EventTracker.getInstance().track("gameAd_failed", new String[]{"player", "adtype", "adsource", "reason"}, playId, "null", "null", "unitPlayer is null");
            SdkManager.getInstance().notifyResult(false, playRequestCode, " player is empty");
        }
    }

    public boolean tryConsumeDefault(String player){
        AdPlayer adPlayer=players.get(player);
        return adPlayer!=null && adPlayer.flushDefaultAds();
    }

    /**
     * Returns whether the player has a playable unit. Along the way it sends at most one
     * first_cache event per player and throttles gameAd_nocache to once per second: misses at t,
     * t+400 and t+1500 ms send events at t and t+1500 only. An unknown id returns false and sends
     * nothing.
     */
    public boolean checkCache(String playId){
        AdPlayer adPlayer=players.get(playId);
        boolean hasCache=adPlayer!=null && adPlayer.hasPlayableUnit();
        boolean firstCache=(firstCacheFlags.containsKey(playId) && firstCacheFlags.get(playId));
        if(hasCache){
            if(firstCache){
                // If getPlayableUnit returns null here, the flag stays set and the next call
                // retries the event.
                AdBase ad=getPlayableUnit(playId);
                if(ad!=null) {
                    firstCacheFlags.put(playId, false);
                    long gap = System.currentTimeMillis() - startTime;
                    EventTracker.getInstance().track("first_cache", new String[]{"player", "adtype", "cache", "process_time"}, playId, ad.getType().toString(), "yes", gap);
                }
            }
        }else{
            if(firstCache) {
                firstCacheFlags.put(playId, false);
                long gap = System.currentTimeMillis() - startTime;
                EventTracker.getInstance().track("first_cache", new String[]{"player", "adtype", "cache", "process_time"}, playId, "null", "no", gap);
            }
            if(lastNoCacheTime.containsKey(playId) && System.currentTimeMillis()-lastNoCacheTime.get(playId)>1000) {
                EventTracker.getInstance().track("gameAd_nocache", new String[]{"player", "adtype"}, playId, "null");
                lastNoCacheTime.put(playId, System.currentTimeMillis());
            }
        }
        return hasCache;
    }

    @Nullable
    public AdBase getPlayableUnit(String playId){
        AdPlayer adPlayer=players.get(playId);
        // Null for an unknown player, or when no unit is ready and no native overlay is listed.
        return adPlayer!=null?adPlayer.getPlayableUnit():null;
    }
}
