// Small working replacement of ReActiveAndroid (com.reactiveandroid), which Maven Central does not serve.
package com.reactiveandroid;

import android.content.Context;

import com.reactiveandroid.internal.database.DatabaseConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ReActiveConfig {
    final Context context;
    final List<DatabaseConfig> databaseConfigs;

    private ReActiveConfig(Builder builder) {
        context = builder.context;
        databaseConfigs = builder.databaseConfigs;
    }

    public static final class Builder {
        private final Context context;
        private final List<DatabaseConfig> databaseConfigs = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addDatabaseConfigs(DatabaseConfig... configs) {
            databaseConfigs.addAll(Arrays.asList(configs));
            return this;
        }

        public ReActiveConfig build() {
            return new ReActiveConfig(this);
        }
    }
}
