/*
 * Provides static helpers. They cover a sleep that ignores interruption and an update-message
 * version code stored in PRSystemDatabase under key 1000. They also check which packages from
 * fixed lists are installed and resolve theme attributes. The install checks return one character
 * per listed package, in list order, '1' when installed and '0' when not.
 */
package com.fenvelin.library.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.TypedValue;

import com.fenvelin.library.core.PRSystemConsts;
import com.fenvelin.library.core.PRSystemDatabase;

/**
 * 共通
 */
public class Util {

    /**
     * The order here fixes the position of each package's digit in getAppInstallStatus.
     */
    private static final String[] INSTALL_APP_LIST = {
            "org.amd.baby",
            "com.iaine.pregnancy",
            "jp.co.benesse.maitama",
            "com.hp.pregnancy.lite",
            "com.mas.apps.pregnancy",

            "com.tsuyuguchi.laborclock",
            "jp.co.benesse.android.tamahiyo.tamacounter",
            "com.mmbsrv.plife.jintu",

            "jp.co.stnet.medicinehandbook3",
            "jp.co.nicho.jpokusuri",
            "com.nttdocomo.medicine.notebook",
            "jp.qlife.qlifemedsappv2",
    };

    private static final String[] INSTALL_APP_NAME_LIST = {
            "いま何週？",
            "妊娠週数",
            "たまひよ妊娠",
            "妊娠＋",
            "妊娠・Sprout",

            "陣痛時計",
            "たまひよの胎動・陣痛カウンター",
            "陣痛／お腹の張りカウンター",

            "e-お薬手帳",
            "「お薬手帳プラス」",
            "アインお薬手帳",
            "総合お薬検索",
    };

    // Sleep
    public static void sleep(long _time) {
        // An interruption is swallowed, so the sleep can end early and the thread's interrupt flag
        // is cleared.
        try {
            Thread.sleep(_time);
        } catch (InterruptedException e) {

        }
    }

    // 説明バージョンコード確認
    public static boolean checkUpdateMessageVersionCode(Context context) {
        boolean result = false;
        try {
            String version = PRSystemDatabase.createInstance(context).selectSystem(1000L);
            String versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode);
            // The result is true only when the stored string equals the current versionCode in
            // decimal. For example, a stored "12" with versionCode 12 matches.
            if (version.equals(versionCode)) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, it is treated as a mismatch.
            result = false;
        }
        return result;
    }

    public static String getUpdateMessageVersionCode() {
        return PRSystemDatabase.getInstance().selectSystem(1000L);
    }

    public static void setUpdateMessageVersionCode(Context context) {
        try {
            String version = PRSystemDatabase.getInstance().selectSystem(1000L);
            // An empty stored string is treated as no entry yet, so a row is inserted. Otherwise
            // the existing row is updated with the current versionCode.
            if (version.equals("")) {
                PRSystemDatabase.getInstance().insertSystem(1000L, String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode));
            } else {
                PRSystemDatabase.getInstance().updateSystem(1000L, String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode));
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    public static void initUpdateMessageVersionCode() {
        // Stores "0", so checkUpdateMessageVersionCode returns false until
        // setUpdateMessageVersionCode records the real code, unless versionCode is itself 0.
        PRSystemDatabase.getInstance().insertSystem(1000L, "0");
    }

    // インストール状態
    public static String getAppInstallStatus(Context context) {
        PackageManager pm = context.getPackageManager();
        StringBuilder result = new StringBuilder();
        // With the twelve packages above and only the second one installed, the result is
        // "010000000000".
        for (int i = 0; i < INSTALL_APP_LIST.length; i++) {
            try {
                pm.getApplicationInfo(INSTALL_APP_LIST[i], PackageManager.GET_META_DATA);
                // 1:インストール済み
                result.append("1");
            } catch (PackageManager.NameNotFoundException e) {
                // 0:未インストール
                result.append("0");
            }
        }
        return result.toString();
    }

    // 自社インストール状態
    public static String getMyAppInstallStatus(Context context) {
        PackageManager pm = context.getPackageManager();
        StringBuilder result = new StringBuilder();
        // Uses the same digit scheme, ordered by PRSystemConsts.INSTALL_MY_APP_LIST.
        for (int i = 0; i < PRSystemConsts.INSTALL_MY_APP_LIST.length; i++) {
            try {
                pm.getApplicationInfo(PRSystemConsts.INSTALL_MY_APP_LIST[i], PackageManager.GET_META_DATA);
                // 1:インストール済み
                result.append("1");
            } catch (PackageManager.NameNotFoundException e) {
                // 0:未インストール
                result.append("0");
            }
        }
        return result.toString();
    }

    // 指定したパッケージ名がインストールされているか判定するメソッド
    public static String isInstalledwithStringReturn(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        // Returns "Installed" when the package is found and "None" otherwise.
        String result = "None";
        try {
            pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // インストール済み
            result = "Installed";
        } catch (PackageManager.NameNotFoundException e) {
            // 未インストール
            e.printStackTrace();
        }
        return result;
    }

    // テーマからリソースのID取得
    public static int getResourseIdFromTheme(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        // Passing true follows references to the final resource. A fresh TypedValue has resourceId
        // 0, so an attribute that does not resolve returns 0.
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        return typedValue.resourceId;
    }
}
