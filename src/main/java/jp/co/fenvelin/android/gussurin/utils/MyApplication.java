/*
 * Application subclass whose onCreateLogic sets up Stetho debugging and initialises
 * ReActiveAndroid with AppDatabase and four model classes; the other overrides hand the
 * PRAbstractApplication base fixed values.
 */
package jp.co.fenvelin.android.gussurin.utils;

import com.facebook.stetho.Stetho;
import com.fenvelin.library.core.PRAbstractApplication;
import com.reactiveandroid.ReActiveAndroid;
import com.reactiveandroid.ReActiveConfig;
import com.reactiveandroid.internal.database.DatabaseConfig;

import jp.co.fenvelin.android.gussurin.R;
import jp.co.fenvelin.android.gussurin.models.AppDatabase;
import jp.co.fenvelin.android.gussurin.models.BackgroundMusic;
import jp.co.fenvelin.android.gussurin.models.FavoriteMusic;
import jp.co.fenvelin.android.gussurin.models.FavoriteMusicGroup;
import jp.co.fenvelin.android.gussurin.models.SharedCondition;

public class MyApplication extends PRAbstractApplication {

    @Override
    public void onCreateLogic() {
        // Stetho exposes the app's databases, preferences and dumper plugins to Chrome DevTools
        // and the dumpapp tool.
        Stetho.initialize(
                Stetho.newInitializerBuilder(this)
                        .enableDumpapp(
                                Stetho.defaultDumperPluginsProvider(this))
                        .enableWebKitInspector(
                                Stetho.defaultInspectorModulesProvider(this))
                        .build());
        // Only the classes listed here are registered as tables of AppDatabase, so a new model has
        // to be added to this list.
        DatabaseConfig dbConfig = new DatabaseConfig.Builder(AppDatabase.class)
                .addModelClasses(BackgroundMusic.class, FavoriteMusic.class, FavoriteMusicGroup.class, SharedCondition.class)
                .disableMigrationsChecking().build();
        ReActiveConfig config = new ReActiveConfig
                .Builder(this)
                .addDatabaseConfigs(dbConfig)
                .build();
        // Must finish before any ReActiveAndroid.getDatabase call, such as the ones in
        // SharedConditionFactory.createCondition.
        ReActiveAndroid.init(config);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public String getAppName() {
        return "sleep_baby";
    }

    @Override
    public String getReferrer() {
        return "";
    }

    @Override
    public int getCommonTrackerInfo() {
        // Resource id of the XML tracker settings; the remaining overrides return empty strings,
        // zero or false.
        return R.xml.analytics_common;
    }

    @Override
    public int getWeekFromBirthday() {
        return 0;
    }

    @Override
    public int getPregnancyWeek() {
        return 0;
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public String getAmoadSID() {
        return "";
    }

    @Override
    public String getMtBurnMediaID() {
        return "";
    }

    @Override
    public String getMtBurnSpotID() {
        return "";
    }
}
