/*
 * Applies one database schema step by running the bundled SQL asset for a single version.
 */
package ch.dorvovel.discharge.util;

import android.database.sqlite.SQLiteDatabase;

import com.reactiveandroid.internal.database.migration.Migration;
import com.reactiveandroid.internal.utils.AssetsSqlMigration;

public final class VersionMigration extends Migration {
    private final int version;

    /**
     * Migrates from version - 1 to version, so new VersionMigration(5) runs migrations/5.sql to go
     * from schema 4 to 5.
     */
    public VersionMigration(int version) {
        super(version - 1, version);

        this.version = version;
    }

    @Override
    public final void migrate(SQLiteDatabase db) {
        AssetsSqlMigration.executeSqlScript(db, "migrations/" + version + ".sql");
    }
}
