/*
 * Keeps the event module's local state in three places. Per-event counters live in one preferences
 * file, and the retry store of event keys to timestamp sets lives in another. The gene id is kept
 * in a file written through EGFileUtils. Each clear method wipes a whole file, and neither touches
 * the gene id.
 */
package com.rensara.event;

import android.app.Activity;
import android.content.Context;

import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SDKCount {
    private static final String EG_SDK_COUNT_FILE = "eg_sdk_event_count";
    private static final String EG_SDK_REUP_FILE = "eg_event_reup";
    /**
     * This is a constant true, so saveIntByPref always writes.
     */
    private static final boolean isSaveSdk = true;
    private static final String EVENT_GENE_ID = "android_gene_id";


    private static void saveIntByPref(Activity activity, String key, int sdkCount) {
        if (isSaveSdk) {
            EGPreference.saveByPref(activity, key, String.valueOf(sdkCount), EG_SDK_COUNT_FILE);
        }
    }


    /**
     * Reads, adds one and writes back: a key with no entry reads 0 and is stored as "1".
     */
    public static void saveSdkCount(Activity activity, String key) {
        int sdkCount = getSdkCount(activity, key);
        sdkCount += 1;
        saveIntByPref(activity, key, sdkCount);
    }

    private static int getSdkCount(Activity activity, String key) {
        return EGPreference.getIntByPref(activity, key, 0, EG_SDK_COUNT_FILE);
    }

    public static Map<String, Integer> getAllSdkCount(Context context) {
        // saveIntByPref stores each count as text, so each is turned back into a number here.
        Map<String, Integer> counts = new HashMap<>();
        for (Map.Entry<String, ?> e : EGPreference.getMapByPref(context, EG_SDK_COUNT_FILE).entrySet()) {
            counts.put(e.getKey(), EGUtil.str2Int(String.valueOf(e.getValue()), 0));
        }
        return counts;
    }

    public static void clearCount(Context context) {
        EGPreference.clearFileByPref(context, EG_SDK_COUNT_FILE);
    }

    public static void clearEvents(Context context) {
        EGPreference.clearFileByPref(context, EG_SDK_REUP_FILE);
    }

    public static void saveReupEvent(Context context, String key, Set<String> values) {
        // commit writes before returning, so a following getAllReupEvent sees the new set.
        context.getSharedPreferences(EG_SDK_REUP_FILE, Context.MODE_PRIVATE).edit().putStringSet(key, values).commit();
    }

    public static Set<String> getReupEvent(Context context, String key) {
        // An absent key gives an empty set rather than null.
        return context.getSharedPreferences(EG_SDK_REUP_FILE, Context.MODE_PRIVATE).getStringSet(key, new HashSet<String>());
    }

    public static Map<String, Set<String>> getAllReupEvent(Context context) {
        // The unchecked cast assumes every entry in the retry file is a string set, which holds
        // while entries come only from saveReupEvent.
        return (Map<String, Set<String>>) EGPreference.getMapByPref(context, EG_SDK_REUP_FILE);
    }

    public static void saveGeneId(Context context, String geneId) {
        EGFileUtils.saveString(context, EVENT_GENE_ID, geneId);
    }

    public static String getGeneId(Context context) {
        return EGFileUtils.readString(context, EVENT_GENE_ID);
    }
}
