package com.zalveren.pianosymbol.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keys and accessors of the data the game keeps between runs, in one SharedPreferences file.
 */
public class ConstSaveData {

    private static final String PREFS_NAME = "piano_symbol_data";

    /** Instrument of the single piano and of slot 1, 0..19. */
    public static final String DATA_INDEX_INSTRUMENT = "DATA_INDEX_INSTRUMENT";
    /** Instrument of slot 2 of the two-instrument game; -1 means none chosen yet. */
    public static final String DATA_INDEX_INSTRUMENT_MULTI1 = "DATA_INDEX_INSTRUMENT_MULTI1";
    /** 0 while ads are shown, 1 after the remove-ads purchase. */
    public static final String DATA_REMOVE_ADS = "DATA_REMOVE_ADS";
    /** Remote config key (res/xml/default_config_ads.xml): "1" picks Audience Network ads, else AdMob. */
    public static final String CONFIG_MANAGER_ADS = "config_manager_ads";
    public static final String CHECK_NOTIFICATION = "CHECK_NOTIFICATION";
    public static final String CHECK_SHOW_QUANGCAO_GAME = "CHECK_SHOW_QUANGCAO_GAME";
    public static final String ADS_SUCCESS_GAME_ACTIVITY = "ADS_SUCCESS_GAME_ACTIVITY";
    public static final String ADS_TILES_GAMEOVER_ACTIVITY = "ADS_TILES_GAMEOVER_ACTIVITY";
    /** Visits of a result screen between two interstitials. */
    public static final int SOLANSHOWADS_SUCCESS_GAME_ACTIVITY = 3;
    /** Best tiles results, "uri|star|score" entries joined by "$". */
    public static final String DATA_GAME = "DATA_GAME";
    /** Play speed of the falling-notes game, 0.5..2.0. */
    public static final String SPEED_GAME = "SPEED_GAME";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int GetDataTypeNumberByName(Context context, String name, int defaultValue) {
        return prefs(context).getInt(name, defaultValue);
    }

    public static void SaveDataTypeNumberByName(Context context, String name, int value) {
        prefs(context).edit().putInt(name, value).apply();
    }

    public static float GetDataTypeFloatByName(Context context, String name, float defaultValue) {
        return prefs(context).getFloat(name, defaultValue);
    }

    public static void SaveDataTypeFloatByName(Context context, String name, float value) {
        prefs(context).edit().putFloat(name, value).apply();
    }

    public static String GetDataTypeStringByName(Context context, String name, String defaultValue) {
        return prefs(context).getString(name, defaultValue);
    }

    public static void SaveDataTypeStringByName(Context context, String name, String value) {
        prefs(context).edit().putString(name, value).apply();
    }
}
