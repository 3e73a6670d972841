// Small working replacement of ReActiveAndroid (com.reactiveandroid), which Maven Central does not serve.
package com.reactiveandroid.internal.database;

import com.reactiveandroid.internal.database.migration.Migration;
import com.reactiveandroid.internal.serializer.TypeSerializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DatabaseConfig {
    public final Class<?> databaseClass;
    final List<Class<?>> modelClasses;
    final List<Class<? extends TypeSerializer>> typeSerializers;
    final List<Migration> migrations;

    private DatabaseConfig(Builder builder) {
        databaseClass = builder.databaseClass;
        modelClasses = builder.modelClasses;
        typeSerializers = builder.typeSerializers;
        migrations = builder.migrations;
    }

    public static final class Builder {
        private final Class<?> databaseClass;
        private final List<Class<?>> modelClasses = new ArrayList<>();
        private final List<Class<? extends TypeSerializer>> typeSerializers = new ArrayList<>();
        private final List<Migration> migrations = new ArrayList<>();

        public Builder(Class<?> databaseClass) {
            this.databaseClass = databaseClass;
        }

        public Builder addModelClasses(Class<?>... classes) {
            modelClasses.addAll(Arrays.asList(classes));
            return this;
        }

        @SafeVarargs
        public final Builder addTypeSerializers(Class<? extends TypeSerializer>... serializers) {
            typeSerializers.addAll(Arrays.asList(serializers));
            return this;
        }

        public Builder addMigrations(Migration... migrations) {
            this.migrations.addAll(Arrays.asList(migrations));
            return this;
        }

        public DatabaseConfig build() {
            return new DatabaseConfig(this);
        }
    }
}
