// Small working replacement of ReActiveAndroid (com.reactiveandroid), which Maven Central does not serve.
package com.reactiveandroid.internal.utils;

import android.database.sqlite.SQLiteDatabase;

import com.reactiveandroid.ReActiveAndroid;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public final class AssetsSqlMigration {
    private AssetsSqlMigration() {
    }

    /**
     * Runs the statements of an asset file, one per ';'.
     */
    public static void executeSqlScript(SQLiteDatabase db, String file) {
        try (InputStream input = ReActiveAndroid.getContext().getAssets().open(file)) {
            Scanner scanner = new Scanner(input, "UTF-8").useDelimiter(";");
            while (scanner.hasNext()) {
                String statement = scanner.next().trim();
                if (!statement.isEmpty())
                    db.execSQL(statement);
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot read migration " + file, e);
        }
    }
}
