/*
 * Constants for the preferences file name and its three keys read and written by KNFirebaseUtil,
 * plus a base URL and an app query parameter.
 */
package jp.co.fenvelin.android.gussurin.lib;

public class KNConst {

	// プリファレンス関連
	public final static String PREF_NAME = "knp_app_user_info";
	public final static String PREF_KEY_MAMABKEY = "mamab_key";
	public final static String PREF_KEY_USER_KEY = "user_key";
	public final static String PREF_KEY_UUID = "uuid";

	public final static String BASE_URL = "https://portal.example";

	public final static String APP_ID = "app=6";
}
