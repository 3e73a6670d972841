// Small working replacement of ReActiveAndroid (com.reactiveandroid), which Maven Central does not serve.
package com.reactiveandroid.query;

import android.database.Cursor;

import com.reactiveandroid.Model;
import com.reactiveandroid.internal.database.TableInfo;

import java.util.List;

public final class Select {
    private Select() {
    }

    public static <T extends Model> From<T> from(Class<T> table) {
        return new From<>(table);
    }

    public static final class From<T extends Model> {
        private final Class<T> table;

        From(Class<T> table) {
            this.table = table;
        }

        /**
         * Each '?' in the clause is bound to the next argument.
         */
        public Where<T> where(String clause, Object... args) {
            return new Where<>(TableInfo.of(table), clause, args);
        }
    }

    public static final class Where<T extends Model> {
        private final TableInfo table;
        private final String clause;
        private final Object[] args;
        private String order;

        Where(TableInfo table, String clause, Object[] args) {
            this.table = table;
            this.clause = clause;
            this.args = args;
        }

        public Where<T> orderBy(String order) {
            this.order = order;
            return this;
        }

        public List<T> fetch() {
            return table.query(sql("*", ""), args);
        }

        public T fetchSingle() {
            List<T> models = table.query(sql("*", " LIMIT 1"), args);
            return models.isEmpty() ? null : models.get(0);
        }

        public int count() {
            Cursor cursor = table.rawQuery(sql("COUNT(*)", ""), args);
            try {
                cursor.moveToFirst();
                return cursor.getInt(0);
            } finally {
                cursor.close();
            }
        }

        private String sql(String columns, String limit) {
            return "SELECT " + columns + " FROM " + table.name + " WHERE " + clause
                    + (order != null ? " ORDER BY " + order : "") + limit;
        }
    }
}
