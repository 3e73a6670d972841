// Small working replacement of ReActiveAndroid (com.reactiveandroid), which Maven Central does not serve.
package com.reactiveandroid.internal.database;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.Index;
import com.reactiveandroid.annotation.IndexGroup;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;
import com.reactiveandroid.annotation.Unique;
import com.reactiveandroid.internal.serializer.TypeSerializer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Table of one model class: its columns are the @Column and @PrimaryKey fields of the class and its
 * superclasses. A Model field holds the key of the referenced row, a Date its milliseconds, and a
 * field type with a TypeSerializer its serialized value.
 */
public final class TableInfo {
    private static final Map<Class<?>, TableInfo> tables = new HashMap<>();

    public final String name;
    public final String primaryKey;
    private final Class<?> type;
    private final DatabaseHolder holder;
    private final Map<String, ColumnInfo> columns = new LinkedHashMap<>();
    private final Map<Integer, List<String>> indexGroups = new HashMap<>();

    private static final class ColumnInfo {
        // Subclass field first; a column declared in several classes (the key) fills all of them.
        final List<Field> fields = new ArrayList<>();
        final Class<?> storedType;
        final TypeSerializer serializer;

        ColumnInfo(Class<?> storedType, TypeSerializer serializer) {
            this.storedType = storedType;
            this.serializer = serializer;
        }
    }

    TableInfo(Class<?> type, DatabaseHolder holder, Map<Class<?>, TypeSerializer> serializers,
              Map<Class<?>, Class<?>> serializedTypes) {
        this.type = type;
        this.holder = holder;
        name = type.getAnnotation(Table.class).name();
        String key = null;
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                PrimaryKey primaryKeyAnnotation = field.getAnnotation(PrimaryKey.class);
                Column column = field.getAnnotation(Column.class);
                if (primaryKeyAnnotation == null && column == null)
                    continue;
                String columnName = primaryKeyAnnotation != null ? (key = primaryKeyAnnotation.name()) : column.name();
                field.setAccessible(true);
                ColumnInfo info = columns.get(columnName);
                if (info == null) {
                    TypeSerializer serializer = serializers.get(field.getType());
                    info = new ColumnInfo(serializer != null ? serializedTypes.get(field.getType()) : field.getType(), serializer);
                    columns.put(columnName, info);
                }
                info.fields.add(field);
                Index index = field.getAnnotation(Index.class);
                for (int group : index != null ? index.indexGroups() : new int[0]) {
                    if (!indexGroups.containsKey(group))
                        indexGroups.put(group, new ArrayList<String>());
                    indexGroups.get(group).add(columnName);
                }
            }
        }
        primaryKey = key;
    }

    static void register(TableInfo table) {
        tables.put(table.type, table);
    }

    public static TableInfo of(Class<?> type) {
        TableInfo table = tables.get(type);
        if (table == null)
            throw new IllegalArgumentException(type.getName() + " is not a model class of an initialized database");
        return table;
    }

    List<String> createSql() {
        List<String> definitions = new ArrayList<>();
        for (Map.Entry<String, ColumnInfo> entry : columns.entrySet()) {
            Field field = entry.getValue().fields.get(0);
            StringBuilder definition = new StringBuilder(entry.getKey());
            if (entry.getKey().equals(primaryKey))
                definition.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            else
                definition.append(' ').append(sqlType(entry.getValue().storedType));
            Unique unique = field.getAnnotation(Unique.class);
            if (unique != null)
                definition.append(" UNIQUE ON CONFLICT ").append(unique.onUniqueConflict().name());
            if (Model.class.isAssignableFrom(field.getType())) {
                Column column = field.getAnnotation(Column.class);
                TableInfo referenced = of(field.getType());
                definition.append(" REFERENCES ").append(referenced.name).append('(').append(referenced.primaryKey)
                        .append(") ON DELETE ").append(column.onDelete().name().replace('_', ' '))
                        .append(" ON UPDATE ").append(column.onUpdate().name().replace('_', ' '));
            }
            definitions.add(definition.toString());
        }
        List<String> sql = new ArrayList<>();
        sql.add("CREATE TABLE IF NOT EXISTS " + name + " (" + TextUtils.join(", ", definitions) + ")");
        for (IndexGroup group : type.getAnnotation(Table.class).indexGroups())
            sql.add("CREATE INDEX IF NOT EXISTS index_" + name + "_" + group.name() + " ON " + name + " ("
                    + TextUtils.join(", ", indexGroups.get(group.groupNumber())) + ")");
        return sql;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class)
            return "TEXT";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class)
            return "REAL";
        if (type == byte[].class)
            return "BLOB";
        return "INTEGER";
    }

    public Long save(Model model) {
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, ColumnInfo> entry : columns.entrySet()) {
            if (entry.getKey().equals(primaryKey))
                continue;
            ColumnInfo column = entry.getValue();
            Object value = get(column.fields.get(0), model);
            names.add(entry.getKey());
            values.add(column.serializer != null ? column.serializer.serialize(value) : value);
        }
        Long id = id(model);
        SQLiteDatabase db = holder.getWritableDatabase();
        if (id == null) {
            SQLiteStatement insert = db.compileStatement("INSERT INTO " + name + " (" + TextUtils.join(", ", names)
                    + ") VALUES (" + TextUtils.join(", ", Collections.nCopies(names.size(), "?")) + ")");
            try {
                bind(insert, values.toArray());
                id = insert.executeInsert();
            } finally {
                insert.close();
            }
            // -1: no row was inserted (a unique conflict ignored it)
            if (id != -1)
                for (Field field : columns.get(primaryKey).fields)
                    set(field, model, id);
        } else {
            values.add(id);
            db.execSQL("UPDATE " + name + " SET " + TextUtils.join("=?, ", names) + "=? WHERE " + primaryKey + "=?",
                    sqlValues(values.toArray()));
        }
        return id;
    }

    public void delete(Model model) {
        holder.getWritableDatabase().execSQL("DELETE FROM " + name + " WHERE " + primaryKey + "=?",
                sqlValues(new Object[] { id(model) }));
    }

    private Long id(Model model) {
        return (Long) get(columns.get(primaryKey).fields.get(0), model);
    }

    /**
     * Runs a query whose '?' are bound to args in order, each with its own SQL type.
     */
    public Cursor rawQuery(String sql, final Object[] args) {
        return holder.getWritableDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                bind(query, args);
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> query(String sql, Object[] args) {
        List<T> models = new ArrayList<>();
        Cursor cursor = rawQuery(sql, args);
        try {
            while (cursor.moveToNext())
                models.add((T) load(cursor));
        } finally {
            cursor.close();
        }
        return models;
    }

    private Object load(Cursor cursor) {
        Object model;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            model = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        for (Map.Entry<String, ColumnInfo> entry : columns.entrySet()) {
            int index = cursor.getColumnIndex(entry.getKey());
            if (index < 0)
                continue;
            ColumnInfo column = entry.getValue();
            Object value = read(cursor, index, column.storedType);
            if (column.serializer != null)
                value = column.serializer.deserialize(value);
            for (Field field : column.fields)
                if (value != null || !field.getType().isPrimitive())
                    set(field, model, value);
        }
        return model;
    }

    @SuppressWarnings("unchecked")
    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index))
            return null;
        if (type == String.class)
            return cursor.getString(index);
        if (type == byte[].class)
            return cursor.getBlob(index);
        if (type == float.class || type == Float.class)
            return cursor.getFloat(index);
        if (type == double.class || type == Double.class)
            return cursor.getDouble(index);
        if (type == int.class || type == Integer.class)
            return cursor.getInt(index);
        if (type == boolean.class || type == Boolean.class)
            return cursor.getInt(index) != 0;
        if (type == Date.class)
            return new Date(cursor.getLong(index));
        if (Model.class.isAssignableFrom(type))
            return Model.load((Class<Model>) type, cursor.getLong(index));
        return cursor.getLong(index);
    }

    private static Object[] sqlValues(Object[] values) {
        Object[] sqlValues = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            sqlValues[i] = value instanceof Model ? of(value.getClass()).id((Model) value)
                    : value instanceof Date ? ((Date) value).getTime() : value;
        }
        return sqlValues;
    }

    private static void bind(SQLiteProgram program, Object[] values) {
        Object[] sqlValues = sqlValues(values);
        for (int i = 0; i < sqlValues.length; i++)
            DatabaseUtils.bindObjectToProgram(program, i + 1, sqlValues[i]);
    }

    private static Object get(Field field, Object model) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Field field, Object model, Object value) {
        try {
            field.set(model, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
