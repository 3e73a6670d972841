/*
 * Application class that prepares shared state when the process starts and keeps the user's
 * current selection across restarts. onCreate removes an old preference file, opens the encrypted
 * preferences, picks the measurements folder, moves a legacy database file and initializes the
 * database with its migrations, then builds the network job manager. It then restores the user,
 * organization, site and measurement from preferences, relocates stray movie files, deletes
 * temporary files and registers for events. The static getters expose that state to the rest of
 * the app, and each setter updates its field and writes the matching key so onCreate can reload it
 * on the next start.
 */
package ch.dorvovel.discharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import ch.dorvovel.discharge.event.EmergencySignOutEvent;
import ch.dorvovel.discharge.model.DischargeCurve;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.model.MarkersDescriptors;
import ch.dorvovel.discharge.model.Measurement;
import ch.dorvovel.discharge.model.Organization;
import ch.dorvovel.discharge.model.Profile;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.model.SiteType;
import ch.dorvovel.discharge.model.User;
import ch.dorvovel.discharge.services.NetworkGcmJobService;
import ch.dorvovel.discharge.services.NetworkJobService;
import ch.dorvovel.discharge.util.BitmapUtils;
import ch.dorvovel.discharge.util.DischargeLib;
import ch.dorvovel.discharge.util.Float2DArray;
import ch.dorvovel.discharge.util.FloatArray;
import ch.dorvovel.discharge.util.IntArray;
import ch.dorvovel.discharge.util.LongArray;
import ch.dorvovel.discharge.util.VersionMigration;

import com.birbit.android.jobqueue.JobManager;
import com.google.gson.Gson;
import com.reactiveandroid.ReActiveAndroid;
import com.reactiveandroid.ReActiveConfig;
import com.reactiveandroid.internal.database.DatabaseConfig;
import com.reactiveandroid.internal.database.migration.Migration;
import com.reactiveandroid.query.Select;
import com.securepreferences.SecurePreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class App extends android.support.multidex.MultiDexApplication {
    /**
     * The current selection; each stays null until onCreate restores it or a setter assigns it,
     * and the setters keep the stored ids in step.
     */
    private static User user;
    private static Organization organization;
    private static Site site;
    private static DischargeMeasurement measurement;
    /**
     * Assigned in onCreate; every setter writes through it, so the setters rely on onCreate having
     * run first.
     */
    private static SecurePreferences preferences;
    private static Context appContext;
    /**
     * Under the external files folder when storage is mounted, otherwise under the internal files
     * folder; created in onCreate.
     */
    private static File measurementsFolder;
    private static JobManager networkJobManager;

    /**
     * ReActiveAndroid is initialized only here, so this must run before any model query, including
     * fillSiteTypes at its end and the loads in onCreate.
     */
    private void initDatabase() {
        // A database file found in the files folder (external if mounted) is moved to the
        // default database location.
        String state = Environment.getExternalStorageState();
        // getExternalFilesDir can return null even while storage is mounted, so null is checked
        // before it is used.
        File dbDirectory = Environment.MEDIA_MOUNTED.equals(state) && getExternalFilesDir(null) != null ?
                getExternalFilesDir(null) : getFilesDir();
        String databaseName = getString(R.string.database_name);
        String oldDbFileName = dbDirectory.getPath().concat(File.separator).concat(databaseName);
        File oldDbFile = new File(oldDbFileName);

        if (oldDbFile.exists()) {
            // We move to the new location
            File newDbFile = getDatabasePath(databaseName);
            // The old file is deleted only after a successful copy, so a failed copy leaves the
            // data where it was.
            if (!BitmapUtils.copyFile(oldDbFile, newDbFile)) {
                timber.log.Timber.e("Failed to move file %s", oldDbFile.getPath());
            } else if (!oldDbFile.delete()) {
                timber.log.Timber.e("Failed to delete file %s", oldDbFile.getPath());
            }
            // The journal next to the old file is deleted whenever the old file existed, whatever
            // the copy result; the result of this delete is ignored.
            new File(oldDbFileName + "-journal").delete();
        }

        // Now on to actually intializing the database
        List<Migration> migrations = new ArrayList<>();
        // One migration per step from version 2 through 28, 27 in all; the upper bound equals the
        // version declared on DischargeDatabase, so the two are kept in step.
        for (int version = 2; version <= 28; version++) {
            migrations.add(new VersionMigration(version));
        }

        // Registers the three model classes and the serializers that turn the array, profile,
        // curve and marker types into column values.
        DatabaseConfig dbConfig = new DatabaseConfig.Builder(DischargeDatabase.class)
                .addModelClasses(Site.class, SiteType.class, DischargeMeasurement.class)
                .addTypeSerializers(IntArray.Serializer.class, LongArray.Serializer.class, FloatArray.Serializer.class,
                        Float2DArray.Serializer.class, Profile.Serializer.class, DischargeCurve.Serializer.class,
                        MarkersDescriptors.Serializer.class)
                .addMigrations(migrations.toArray(new Migration[0]))
                .build();

        ReActiveAndroid.init(new ReActiveConfig.Builder(this)
                .addDatabaseConfigs(dbConfig)
                .build());

        // Populate the site types
        SiteType.fillSiteTypes();
    }

    /**
     * Matches by name prefix only: "profile_3.png" matches, "my_profile.png" does not.
     */
    private static boolean isOrphanFile(File dir, String name) {
        return name.startsWith("site_video_") || name.startsWith("profile_");
    }

    private void moveLostMovies() {
        // Discharges whose file name is still set get their movie folder moved next to the
        // folder of their video file. Remaining files of the movies folder are moved to
        // lost_movies, so files without an associated discharge entry are kept.
        Select.Where query = Select.from(DischargeMeasurement.class).where("file_name IS NOT NULL");
        // When no discharge still has a file name, nothing is moved and the movies folder is left
        // untouched.
        if (query.count() == 0) {
            return; // nothing to do
        }

        File lostMoviesDirectory = new File(getExternalFilesDir(null), "lost_movies");

        List<DischargeMeasurement> dischargeList = query.fetch();

        // The transaction is marked successful only after every discharge is saved and the movies
        // folder is emptied; file renames are plain disk operations and are not undone if a later
        // step throws.
        ReActiveAndroid.getDatabase(DischargeDatabase.class).beginTransaction();
        try {
            // Move old files next to the new structure and unset their path
            for (DischargeMeasurement discharge : dischargeList) {
                File moviePath = new File(discharge.getFileName());
                // The frame image sits beside the movie under the same name, e.g. "a/clip.mp4"
                // gives "a/clip.jpg".
                File framePath = new File(discharge.getFileName().replace(".mp4", ".jpg"));
                File newPath = discharge.getVideoFile().getParentFile();
                if (moviePath.exists() || framePath.exists()) {
                    newPath.mkdirs();
                    // The whole parent folder is renamed, so the movie and its frame image move
                    // together to the folder of the discharge's video file.
                    moviePath.getParentFile().renameTo(newPath);
                }
                // Unset the file name
                discharge.setFileName(null);
                discharge.save();
            }

            File moviesFolder = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            File[] mediaFiles = moviesFolder.listFiles();

            // After the loop, anything left in the movies folder has no discharge pointing at it;
            // each entry is moved by name into lost_movies.
            if (mediaFiles.length > 0) { // any remaining files are moved to lost_movies
                lostMoviesDirectory.mkdirs();
                for (File mediaFile : mediaFiles) {
                    mediaFile.renameTo(new File(lostMoviesDirectory, mediaFile.getName()));
                }
            }
            // File.delete removes a directory only when it is empty, so this succeeds only if
            // every move above worked.
            moviesFolder.delete();

            ReActiveAndroid.getDatabase(DischargeDatabase.class).getWritableDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace(); // just log it and move on
        }

        // Called after the catch, so the transaction is closed whether or not an exception was
        // caught.
        ReActiveAndroid.getDatabase(DischargeDatabase.class).endTransaction();

        // The user is told only when lost movies were kept; an empty lost_movies folder is removed
        // instead.
        if (lostMoviesDirectory.exists() && lostMoviesDirectory.list().length > 0) {
            Toast.makeText(this, R.string.lost_movies, Toast.LENGTH_LONG).show();
        } else {
            lostMoviesDirectory.delete();
        }
    }

    private void deleteTempFiles() {
        // Delete leftover temporary files from the cache folder, which is null while external
        // storage is unavailable.
        File cacheDir = getExternalCacheDir();
        // listFiles returns null for a folder it cannot read; that case and a missing cache folder
        // both fall back to an empty array, so the loop runs zero times.
        File[] orphanFiles = cacheDir != null ? cacheDir.listFiles((dir, name) -> isOrphanFile(dir, name)) : null;
        for (File orphanFile : orphanFiles != null ? orphanFiles : new File[0]) {
            orphanFile.delete();
        }
    }

    /**
     * Set at the start of onCreate; null before that.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns the current measurement or null if none is set.
     */
    public static DischargeMeasurement getCurrentMeasurement() {
        return measurement;
    }

    /**
     * Returns the currently selected organization or null if none is set.
     */
    public static Organization getCurrentOrganization() {
        return organization;
    }

    /**
     * Returns the current site or null if none is set.
     */
    public static Site getCurrentSite() {
        return site;
    }

    /**
     * Returns the currently logged in user or null if there's no user currently logged in.
     */
    public static User getCurrentUser() {
        return user;
    }

    public static File getMeasurementsFolder() {
        return measurementsFolder;
    }

    public static JobManager getNetworkJobManager() {
        return networkJobManager;
    }

    public static SharedPreferences getSettings() {
        return preferences;
    }

    /**
     * Sets the current measurement and stores its id in the settings.
     */
    public static void setCurrentMeasurement(DischargeMeasurement measurement) {
        App.measurement = measurement;
        SharedPreferences.Editor pe;
        // A measurement that has not been saved has a null id and is stored as -1, the same marker
        // used for null.
        if (measurement != null && measurement.getId() != null) {
            pe = preferences.edit().putLong("measurementId", measurement.getId());
        } else {
            pe = preferences.edit().putLong("measurementId", -1);
        }
        // apply writes in the background, so the field is updated at once while the stored id may
        // reach disk later.
        pe.apply();
    }

    /**
     * Sets the organization that is currently selected.
     */
    public static void setCurrentOrganization(Organization organization) {
        App.organization = organization;
        SharedPreferences.Editor pe;
        // Same -1 marker as the other setters; onCreate looks the stored id up among the restored
        // user's organizations.
        if (organization != null && organization.getId() != null) {
            pe = preferences.edit().putLong("currentOrganizationId", organization.getId());
        } else {
            pe = preferences.edit().putLong("currentOrganizationId", -1);
        }
        pe.apply();
    }

    /**
     * Sets the current site and stores its id in the settings.
     */
    public static void setCurrentSite(Site site) {
        App.site = site;
        SharedPreferences.Editor pe;
        if (site != null && site.getId() != null) {
            pe = preferences.edit().putLong("siteId", site.getId());
        } else {
            pe = preferences.edit().putLong("siteId", -1);
        }
        pe.apply();
    }

    /**
     * Sets the user that is currently logged in.
     */
    public static void setCurrentUser(User user) {
        // Unlike the other setters, the whole user is stored as JSON; a null user is written as a
        // JSON null, which onCreate reads back as no user.
        App.user = user;

        preferences.edit().putString("currentUser", new Gson().toJson(user, User.class)).apply();
    }

    /**
     * EventBus calls this on the main thread once the app is registered at the end of onCreate.
     * The new-task flag is needed to start an activity from an application context, and clear-task
     * drops the existing back stack.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void emergencySignOut(EmergencySignOutEvent event) {
        Toast.makeText(this, R.string.msg_sign_in_emergency_sign_out, Toast.LENGTH_LONG).show();
        startActivity(new Intent("ch.dorvovel.discharge.SIGN_OUT")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        timber.log.Timber.plant(new timber.log.Timber.DebugTree());

        // Delete the old preference file
        File oldCountHelperPrefs = new File(String.format("%s/shared_prefs/%s.xml", getFilesDir().getParent(),
                getString(R.string.preference_file)));
        // The old file sits at <data folder>/shared_prefs/<preference_file>.xml, where the data
        // folder is the parent of the files folder.
        if (oldCountHelperPrefs.exists()) {
            oldCountHelperPrefs.delete();
        }

        // Now we can init the secure preferences
        new SecurePreferences(this, "dummy", "nop_settings");
        preferences = DischargeLib.getPreferences();

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            measurementsFolder = new File(getExternalFilesDir(null), "Measurements");
        } else {
            measurementsFolder = new File(getFilesDir(), "Measurements");
        }
        // mkdir makes only the last level and leaves an existing folder as is.
        measurementsFolder.mkdir();

        initDatabase();

        com.birbit.android.jobqueue.config.Configuration.Builder jmBuilder = new com.birbit.android.jobqueue.config.Configuration.Builder(this);
        // On API 21 and later the framework job scheduler is used; on older devices the GCM
        // scheduler is used only when Play services are available, and otherwise no scheduler is
        // configured.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            jmBuilder.scheduler(com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService.createSchedulerFor(this, NetworkJobService.class), false);
        } else if (com.google.android.gms.common.GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this) == 0) { // 0: Google Play services are available
            jmBuilder.scheduler(com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService.createSchedulerFor(this, NetworkGcmJobService.class), false);
        }
        jmBuilder.id("NETWORK");
        networkJobManager = new JobManager(jmBuilder.build());

        try {
            // The stored ids are used only when a user was restored; with no user, organization,
            // site and measurement stay null.
            user = new Gson().fromJson(preferences.getString("currentUser", null), User.class);

            if (user != null) {
                organization = user.findOrganization(preferences.getLong("currentOrganizationId", -1));
                site = Site.load(Site.class, preferences.getLong("siteId", -1));
                measurement = Measurement.load(DischargeMeasurement.class, preferences.getLong("measurementId", -1));
            }
        } catch (Exception ex) {
            // Any failure while restoring, such as malformed JSON or a load that throws, clears
            // all preferences and resets the four fields, so the app starts signed out instead of
            // crashing.
            preferences.edit().clear().apply();
            user = null;
            organization = null;
            site = null;
            measurement = null;
        }

        // Check if there are movies in incorrect folders
        moveLostMovies();
        // Both cleanups run after initDatabase because moveLostMovies queries discharges.
        deleteTempFiles();

        // enable EventBus index
        org.greenrobot.eventbus.EventBus.builder()
                .addIndex(new DischargeEventBusIndex())
                .throwSubscriberException(false)
                .installDefaultEventBus();

        // The default bus is installed on the lines above, before this getDefault call; because
        // subscriber exceptions are not rethrown, a failing emergencySignOut does not propagate to
        // whoever posted the event.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}
