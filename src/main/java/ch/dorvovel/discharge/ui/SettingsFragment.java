/*
 * Shows the preferences defined in R.xml.preferences and attaches a click handler to the
 * "db_export" entry. That handler copies the app's discharge.db database file into a files
 * directory and then shows the resulting path.
 */
package ch.dorvovel.discharge.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.ui.helpers.Notifier;
import ch.dorvovel.discharge.util.BitmapUtils;

import java.io.File;

public class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        addPreferencesFromResource(R.xml.preferences);

        // The listener returns whatever exportDatabase returns, and that is always true, so the
        // click is reported as handled.
        findPreference("db_export").setOnPreferenceClickListener((preference) -> exportDatabase(preference));
    }

    /**
     * Preferences are already added in onCreate, so this callback has nothing left to do.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
    }

    /**
     * Copies the database to the external files directory, or to the
     * internal files directory if external storage is not available.
     */
    private boolean exportDatabase(Preference preference) {
        Context context = getContext();
        File file;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && context.getExternalFilesDir(null) != null) {
            file = context.getExternalFilesDir(null);
        } else {
            file = context.getFilesDir();
        }

        // The target path is the chosen directory's path, then the platform separator, then
        // discharge.db.
        String filename = file.getPath().concat(File.separator).concat("discharge.db");

        // If no database exists yet, nothing is copied, but the message below still reports the
        // target path.
        if (context.getDatabasePath("discharge.db").exists()) {
            BitmapUtils.copyFile(context.getDatabasePath("discharge.db"), new File(filename));
        }

        Notifier.showInfo(getView(), "Database saved to " + filename);

        return true;
    }
}
