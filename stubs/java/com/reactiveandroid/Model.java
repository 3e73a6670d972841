// Small working replacement of ReActiveAndroid (com.reactiveandroid), which Maven Central does not serve.
package com.reactiveandroid;

import com.reactiveandroid.internal.database.TableInfo;
import com.reactiveandroid.query.Select;

public abstract class Model {

    /**
     * Inserts a row when the primary key is null, else updates the row with that key. Returns the key.
     */
    public Long save() {
        return TableInfo.of(getClass()).save(this);
    }

    public void delete() {
        TableInfo.of(getClass()).delete(this);
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        return Select.from(type).where(TableInfo.of(type).primaryKey + "=?", id).fetchSingle();
    }
}
