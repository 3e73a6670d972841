// Small working replacement of ReActiveAndroid (com.reactiveandroid), which Maven Central does not serve.
package com.reactiveandroid;

import android.content.Context;

import com.reactiveandroid.internal.database.DatabaseConfig;
import com.reactiveandroid.internal.database.DatabaseHolder;

import java.util.HashMap;
import java.util.Map;

public final class ReActiveAndroid {
    private static final Map<Class<?>, DatabaseHolder> databases = new HashMap<>();
    private static Context context;

    private ReActiveAndroid() {
    }

    public static void init(ReActiveConfig config) {
        context = config.context;
        for (DatabaseConfig databaseConfig : config.databaseConfigs)
            databases.put(databaseConfig.databaseClass, new DatabaseHolder(context, databaseConfig));
    }

    public static DatabaseHolder getDatabase(Class<?> database) {
        return databases.get(database);
    }

    public static Context getContext() {
        return context;
    }
}
