/*
 * Static helpers that store and read boolean flags in the app's default SharedPreferences, plus
 * the key names used with them.
 */
package jp.co.fenvelin.android.gussurin.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class SharedPreferenceWrapper {

    public static final String KEY_FIRST_BOOT = "key_first_boot";
    public static final String KEY_SHOW_MUSIC_TUTORIAL = "key_show_music_tutorial";
    public static final String KEY_SHOW_FAVORITE_TUTORIAL = "key_show_favorite_tutorial";

    public static final String KEY_MAMABIYORI_DIALOG = "mamabiyori_dialog";

    public static final String KEY_FAVORITE_REPAIR = "favorite_repair";

    public static void saveBoolean(Context context, String key, boolean value) {
        // commit() writes to storage before returning, so the flag is persisted once this call
        // ends; its boolean result is not used.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

}
