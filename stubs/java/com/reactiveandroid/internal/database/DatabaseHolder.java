// Small working replacement of ReActiveAndroid (com.reactiveandroid), which Maven Central does not serve.
package com.reactiveandroid.internal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.reactiveandroid.annotation.Database;
import com.reactiveandroid.internal.database.migration.Migration;
import com.reactiveandroid.internal.serializer.TypeSerializer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * One database: tables are created from the model annotations, and upgrades run, in the order
 * added, the migrations whose versions lie between the old and the new version.
 */
public final class DatabaseHolder extends SQLiteOpenHelper {
    private final DatabaseConfig config;

    public DatabaseHolder(Context context, DatabaseConfig config) {
        super(context, config.databaseClass.getAnnotation(Database.class).name() + ".db", null,
                config.databaseClass.getAnnotation(Database.class).version());
        this.config = config;
        Map<Class<?>, TypeSerializer> serializers = new HashMap<>();
        Map<Class<?>, Class<?>> serializedTypes = new HashMap<>();
        for (Class<? extends TypeSerializer> serializer : config.typeSerializers) {
            Type superclass = serializer.getGenericSuperclass();
            // A serializer declared without type arguments serializes the class it is nested in, to text.
            Type[] types = superclass instanceof ParameterizedType ? ((ParameterizedType) superclass).getActualTypeArguments()
                    : new Type[] { serializer.getDeclaringClass(), String.class };
            try {
                serializers.put((Class<?>) types[0], serializer.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            serializedTypes.put((Class<?>) types[0], (Class<?>) types[1]);
        }
        for (Class<?> model : config.modelClasses)
            TableInfo.register(new TableInfo(model, this, serializers, serializedTypes));
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> model : config.modelClasses)
            for (String sql : TableInfo.of(model).createSql())
                db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Migration migration : config.migrations)
            if (migration.startVersion >= oldVersion && migration.endVersion <= newVersion)
                migration.migrate(db);
    }

    public void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    public void endTransaction() {
        getWritableDatabase().endTransaction();
    }
}
