package com.fenvelin.library.core;

import android.app.Application;

import java.util.UUID;

/**
 * アプリケーション抽象クラス
 * Sets up the system database and analytics for the library, then hands over to onCreateLogic.
 */
public abstract class PRAbstractApplication extends Application implements PRApplication {

    /**
     * 以下のabstractメソッドを実装
     */
    public abstract void onCreateLogic();

    public abstract String getAppName();

    public abstract String getReferrer();

    // 共通分析トラッカーの設定(R.xml)
    public abstract int getCommonTrackerInfo();

    public abstract int getWeekFromBirthday();

    public abstract int getPregnancyWeek();

    public abstract boolean isDebugMode();

    public abstract String getAmoadSID();

    public abstract String getMtBurnMediaID();

    public abstract String getMtBurnSpotID();

    @Override
    public void onCreate() {
        super.onCreate();

        PRSystemDatabase db = PRSystemDatabase.createInstance(this);
        // 初回起動時のみ: the rows the library reads and updates with no insert of its own
        // (0 uid, 1 app name, 3 install time, 4 launch count, 5 reviewed, 3000 ad counter).
        if (db.selectSystem(0L).equals("")) {
            db.insertSystem(0L, UUID.randomUUID().toString());
            db.insertSystem(1L, getAppName());
            db.insertSystem(3L, String.valueOf(System.currentTimeMillis()));
            db.insertSystem(4L, "0");
            db.insertSystem(5L, String.valueOf(false));
            db.insertSystem(3000L, "0");
        }

        PRAnalytics.setDebugMode(isDebugMode());
        PRAnalytics.createInstance(this, getCommonTrackerInfo(), getPregnancyWeek(), getReferrer(), getWeekFromBirthday());

        onCreateLogic();
    }

    @Override
    public String getAppNameForAd() {
        return getAppName();
    }
}
