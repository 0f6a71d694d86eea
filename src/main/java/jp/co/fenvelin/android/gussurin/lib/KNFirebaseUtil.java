/*
 * Stores and reads three strings, the mamab key, the user key and the UUID, in one private
 * SharedPreferences file named by KNConst.PREF_NAME. Each setter writes its key synchronously with
 * commit, so a getter called right after sees the new value. Each getter returns null when its key
 * was never written.
 */
package jp.co.fenvelin.android.gussurin.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class KNFirebaseUtil {

	public static void setMamabKey(Context context, String mamabKey) {
		SharedPreferences pref = context.getSharedPreferences(KNConst.PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KNConst.PREF_KEY_MAMABKEY, mamabKey);
        // commit blocks the calling thread until the write is done, unlike apply, so avoid calling
        // setters on the UI thread in tight loops.
        editor.commit();
	}
	public static String getMamabKey(Context context) {
		SharedPreferences pref = context.getSharedPreferences(KNConst.PREF_NAME, Context.MODE_PRIVATE);
        // The null default lets callers tell a never-set key from a stored empty string; the other
        // two getters follow the same rule.
        return pref.getString(KNConst.PREF_KEY_MAMABKEY, null);
	}

	public static void setUserKey(Context context, String userKey) {
		SharedPreferences pref = context.getSharedPreferences(KNConst.PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KNConst.PREF_KEY_USER_KEY, userKey);
        editor.commit();
	}
	public static String getUserKey(Context context) {
		SharedPreferences pref = context.getSharedPreferences(KNConst.PREF_NAME, Context.MODE_PRIVATE);
        return pref.getString(KNConst.PREF_KEY_USER_KEY, null);
	}

	public static void setUuid(Context context, String uuid) {
		SharedPreferences pref = context.getSharedPreferences(KNConst.PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KNConst.PREF_KEY_UUID, uuid);
        editor.commit();
	}
	public static String getUuid(Context context) {
		SharedPreferences pref = context.getSharedPreferences(KNConst.PREF_NAME, Context.MODE_PRIVATE);
        return pref.getString(KNConst.PREF_KEY_UUID, null);
	}

}
