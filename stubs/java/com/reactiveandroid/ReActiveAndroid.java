// A small working replacement for the model database library the app uses, which no registry
// serves (written for this project from its callers): the entry point holding the databases.
package com.reactiveandroid;

import com.reactiveandroid.internal.database.DatabaseConfig;
import com.reactiveandroid.internal.database.DatabaseHelper;

import java.util.HashMap;
import java.util.Map;

public final class ReActiveAndroid {
    /** Database class to its helper; replaced whole by each init. */
    private static volatile Map<Class<?>, DatabaseHelper> databases = new HashMap<>();

    private ReActiveAndroid() {
    }

    /**
     * Makes one helper per configured database for the config's context. A later call (a new
     * Application, as in each Robolectric test) replaces the earlier helpers.
     */
    public static void init(ReActiveConfig config) {
        Map<Class<?>, DatabaseHelper> helpers = new HashMap<>();
        for (DatabaseConfig databaseConfig : config.databaseConfigs) {
            helpers.put(databaseConfig.databaseClass,
                    new DatabaseHelper(config.context, databaseConfig));
        }
        databases = helpers;
    }

    public static DatabaseHelper getDatabase(Class<?> databaseClass) {
        DatabaseHelper helper = databases.get(databaseClass);
        if (helper == null) {
            throw new IllegalStateException(databaseClass.getName() + " is not initialized; call ReActiveAndroid.init first");
        }
        return helper;
    }
}
