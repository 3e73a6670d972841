/*
 * Robolectric tests of the site add and edit forms and of the marker calibration screen. They use
 * a stored current site and type, tap and click through the forms with the static helpers. Picture
 * flows go through a registered camera activity and a MediaStore gallery entry, and results are
 * fed back with receiveResult. After each save the tests read the Site row back by name or remote
 * id to check what the form wrote. Several tests simulate the activity being stopped, recreated or
 * destroyed, to check that typed values, the current site, the chosen picture and the
 * calibration's sensor thread come through those lifecycle steps.
 */
package ch.dorvovel.discharge.sites;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.FusedLocation;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.Screens;
import ch.dorvovel.discharge.model.Profile;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.ui.MainActivity;
import ch.dorvovel.discharge.ui.helpers.ProfilePictureView;
import ch.dorvovel.discharge.ui.sites.SiteAddActivity;
import ch.dorvovel.discharge.ui.sites.SiteCalibrationActivity;
import ch.dorvovel.discharge.ui.sites.SiteDetailsActivity;
import ch.dorvovel.discharge.ui.sites.SiteEditActivity;
import ch.dorvovel.discharge.ui.sites.SitesFragment;

import com.reactiveandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding and editing a site through its form, and the markers calibration. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SiteFormTest {

    static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // Focus goes to the field first, so it is the focused view when its text changes, as when
        // a user types.
        field.requestFocus();
        field.setText(text);
    }

    static void tap(Activity activity, int id) {
        long now = SystemClock.uptimeMillis();
        // Sends one ACTION_UP at (1, 1) rather than a click, so the field's touch handling runs.
        // Idling the looper then runs the dialog or activity start that this posts.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, String text) {
        // Finds the view by its visible text, so a button can be pressed by its string resource.
        Sites.withText(activity, text).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void addASiteFromTheList() throws Exception {
        Backend.signedInUser();
        // Turned off so the list does not start a server sync while the test runs.
        SitesFragment.needsSync = false;
        FusedLocation.allow();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent("ch.dorvovel.discharge.SITES")).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_sort_by_distance);
        // The fix at 47.05, 7.62 is the location the add form gives the new site, as the
        // assertions on the stored row show.
        FusedLocation.connectAt((SitesFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container), 47.05, 7.62);
        main.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(SiteAddActivity.class.getName(), add.getComponent().getClassName());

        SiteAddActivity form = Robolectric.buildActivity(SiteAddActivity.class, add).setup().get();
        type(form, R.id.site_name, "Emme Burgdorf");
        click(form, form.getString(R.string.action_save));

        Site stored = Select.from(Site.class).where("name = ?", "Emme Burgdorf").fetchSingle();
        // A new site is saved locally with remote id -1 and unsynced, and the form then opens its
        // details screen.
        assertEquals(-1L, (long) stored.getRemoteId());
        assertEquals(47.05, stored.getLocation().getLatitude(), 1e-9);
        assertEquals(7.62, stored.getLocation().getLongitude(), 1e-9);
        assertFalse(stored.isSynced());
        assertEquals(SiteDetailsActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnTheAddFormAfterARotationKeepsTheCurrentSite() throws Exception {
        Backend.signedInUser();
        Site site = Sites.synced("Aare Bern", 46.95, 7.45);
        // recreate() rebuilds the activity as a rotation would, before back is pressed.
        SiteAddActivity form = Robolectric.buildActivity(SiteAddActivity.class).setup().recreate().get();
        form.onBackPressed();
        // Leaving the add form must not replace or clear the site that was current before.
        assertEquals(site.getId(), App.getCurrentSite().getId());
    }

    @Test
    public void editASite() throws Exception {
        Backend.signedInUser();
        Site site = Sites.synced("Aare Bern", 46.95, 7.45);
        SiteEditActivity form = Robolectric.buildActivity(SiteEditActivity.class).setup().get();

        type(form, R.id.site_name, "Aare Thun");
        tap(form, R.id.site_location);
        View map = form.getSupportFragmentManager().findFragmentByTag("SiteLocationDialog").getView();
        ((EditText) map.findViewById(R.id.latitude)).setText("46.7580");
        ((EditText) map.findViewById(R.id.longitude)).setText("7.6280");
        // Confirms the dialog's typed coordinates; only the latitude is asserted afterwards, to
        // 1e-6.
        map.findViewById(R.id.btn_select).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        form.findViewById(R.id.type_weather).performClick();
        form.findViewById(R.id.profile_trapezoid).performClick();
        type(form, R.id.profile_width, "12");
        type(form, R.id.profile_bottom_width, "8");
        type(form, R.id.profile_roughness, "35");
        // Picks the second entry of the first spinner on the screen, which the save stores as a
        // video resolution of 720.
        Sites.first(form.getWindow().getDecorView(), Spinner.class).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(form, form.getString(R.string.action_save));

        Site stored = Select.from(Site.class).where("remote_id = ?", site.getRemoteId()).fetchSingle();
        assertEquals("Aare Thun", stored.getName());
        assertTrue(stored.typeWeather());
        assertEquals(Profile.Type.TRAPEZOIDAL, stored.getProfile().getType());
        assertEquals(12f, stored.getProfile().getWidth(), 0);
        assertEquals(46.758, stored.getLocation().getLatitude(), 1e-6);
        assertEquals(720, stored.getVideoResolution());
        assertFalse(stored.isSynced());
        assertTrue(form.isFinishing());
    }

    @Test
    public void calibrateTheMarkers() throws Exception {
        Backend.signedInUser();
        Site site = Sites.synced("Aare Bern", 46.95, 7.45);
        // Changes the profile width before the form opens, so the calibration it starts gets the
        // site's current profile.
        site.getProfile().setWidth(4);
        SiteEditActivity form = Robolectric.buildActivity(SiteEditActivity.class).setup().get();
        tap(form, R.id.site_markers);
        Intent calibrate = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(SiteCalibrationActivity.class.getName(), calibrate.getComponent().getClassName());

        SiteCalibrationActivity calibration = Robolectric.buildActivity(SiteCalibrationActivity.class, calibrate).setup().get();
        // Fills all four distances between markers 1-2, 3-4, 1-4 and 2-3, which the geometry
        // button needs before it will finish.
        type(calibration, R.id.txt_sitecalibration_distance12, "5");
        type(calibration, R.id.txt_sitecalibration_distance34, "5");
        type(calibration, R.id.txt_sitecalibration_distance14, "6");
        type(calibration, R.id.txt_sitecalibration_distance23, "6");
        calibration.findViewById(R.id.btn_sitecalibration_setsitegeometry).performClick();
        // 123 is the result code the calibration returns on success, and the form is given the
        // same code back.
        assertEquals(123, shadowOf(calibration).getResultCode());
        shadowOf(form).receiveResult(calibrate, 123, shadowOf(calibration).getResultIntent());

        // With the geometry returned, the markers field reads as four markers defined.
        assertEquals(form.getString(R.string.site_markers_defined, 4), ((TextView) form.findViewById(R.id.site_markers)).getText().toString());
        click(form, form.getString(R.string.action_save));
        Site stored = Select.from(Site.class).where("remote_id = ?", site.getRemoteId()).fetchSingle();
        assertEquals(5f, stored.getMarkersMeasurements()[0], 0);
        // The saved site holds 12 marker coordinate values, and the first measurement is the typed
        // distance 5.
        assertEquals(12, stored.getMarkersCoordinates().length);
    }

    @Test
    public void anInclinationIsMeasuredWhileTheScreenGoesOn() throws Exception {
        android.hardware.Sensor accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) App.getAppContext().getSystemService(android.content.Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        SiteCalibrationActivity calibration = Robolectric.buildActivity(SiteCalibrationActivity.class).setup().get();
        // the phone tilted by 30 degrees
        shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 1, (float) Math.sqrt(3)}).build());
        long start = System.nanoTime();
        calibration.findViewById(R.id.btn_sitecalibration_getinclination12).performClick();
        // The click must return within a second, so the measurement may not block the main thread.
        // Its text arrives later, and the wait checks for "30.0".
        assertTrue(System.nanoTime() - start < 1_000_000_000L);
        TextView inclination = calibration.findViewById(R.id.txt_sitecalibration_inclination12);
        Backend.waitFor(() -> inclination.getText().toString().equals("30.0"));
    }

    @Test
    public void formMistakesShowTheCodesMessages() throws Exception {
        Backend.signedInUser();
        Sites.synced("Aare Bern", 46.95, 7.45);
        SiteEditActivity form = Robolectric.buildActivity(SiteEditActivity.class).setup().get();
        // An empty name has to be rejected with the required-name message on screen.
        type(form, R.id.site_name, "");
        click(form, form.getString(R.string.action_save));
        assertTrue(Screens.texts(form).contains(form.getString(R.string.msg_site_name_required)));

        type(form, R.id.site_name, "Aare Thun");
        // A roughness of 10 falls outside the accepted range, while 35 is accepted in editASite.
        // The form has to stay open.
        type(form, R.id.profile_roughness, "10");
        click(form, form.getString(R.string.action_save));
        assertTrue(Screens.texts(form).contains(form.getString(R.string.profile_roughness_range_error)));
        assertFalse(form.isFinishing());

        tap(form, R.id.site_markers);
        SiteCalibrationActivity calibration = Robolectric.buildActivity(SiteCalibrationActivity.class,
                shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
        type(calibration, R.id.txt_sitecalibration_distance14, "");
        calibration.findViewById(R.id.btn_sitecalibration_setsitegeometry).performClick();
        assertEquals(calibration.getString(R.string.msg_fill_all_fields), ShadowToast.getTextOfLatestToast());
        assertFalse(calibration.isFinishing());
        // a lone point or sign is no number either
        ShadowToast.reset();
        // A lone point is not a valid number either, so the same fill-all-fields toast appears and
        // the screen stays open.
        type(calibration, R.id.txt_sitecalibration_distance14, ".");
        calibration.findViewById(R.id.btn_sitecalibration_setsitegeometry).performClick();
        assertEquals(calibration.getString(R.string.msg_fill_all_fields), ShadowToast.getTextOfLatestToast());
        assertFalse(calibration.isFinishing());
    }

    @Test
    public void calibratingAgainKeepsTheFifthAndSixthMarkers() throws Exception {
        Backend.signedInUser();
        Site site = Sites.synced("Aare Bern", 46.95, 7.45);
        // Fourteen measurements in which indices 8 and 9 hold 1.5 and 0.8, while the first four
        // are the four distances.
        site.setMarkersMeasurements(new float[]{5, 5, 6.4f, 6.4f, 0, 0, 0, 0, 1.5f, 0.8f, 0, 0, 0, 0});
        SiteEditActivity form = Robolectric.buildActivity(SiteEditActivity.class).setup().get();
        tap(form, R.id.site_markers);
        SiteCalibrationActivity calibration = Robolectric.buildActivity(SiteCalibrationActivity.class,
                shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
        // The button is pressed with nothing typed. The returned geometry must still carry the
        // stored values at indices 8 and 9, read from the markersGeometry extra.
        calibration.findViewById(R.id.btn_sitecalibration_setsitegeometry).performClick();
        float[] geometry = shadowOf(calibration).getResultIntent().getFloatArrayExtra("markersGeometry");
        assertEquals(1.5f, geometry[8], 0);
        assertEquals(0.8f, geometry[9], 0);
    }

    @Test
    public void roughnessTableAndFreeProfilePoints() throws Exception {
        Backend.signedInUser();
        Site site = Sites.synced("Aare Bern", 46.95, 7.45);
        site.getProfile().setType(Profile.Type.FREE);
        // Read as five x values then five y values, the points are (0, 0), (1, -1), (2, -1), (3,
        // 0) and again (3, 0). The fifth label is therefore (3.000, 0.000), a duplicate of the
        // fourth.
        site.getProfile().setFreeParams(new float[]{0, 1, 2, 3, 3, 0, -1, -1, 0, 0});
        SiteEditActivity form = Robolectric.buildActivity(SiteEditActivity.class).setup().get();

        form.findViewById(R.id.profile_roughness_help).performClick();
        android.app.Dialog table = ShadowDialog.getLatestDialog();
        // The roughness help opens a dialog holding a WebView table, and it is dismissed before
        // the next dialog opens.
        assertNotNull(Sites.first(table.getWindow().getDecorView(), android.webkit.WebView.class));
        table.dismiss();
        form.findViewById(R.id.profile_free_info).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The free profile dialog is a fragment found by its tag, so its view exists only after
        // the looper has run.
        View points = form.getSupportFragmentManager().findFragmentByTag("FreeProfileDialog").getView();
        assertTrue(((TextView) points.findViewById(R.id.txt_points)).getText().toString().endsWith("5: (3.000,  0.000)"));
        // a duplicated end point is drawn too
        points.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(points.getWidth(), points.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        ((android.support.v4.app.DialogFragment) form.getSupportFragmentManager().findFragmentByTag("FreeProfileDialog")).dismiss();
        form.findViewById(R.id.profile_free_help).performClick();
        // The help for free profiles states that points are shown but not edited.
        assertEquals("The app shows the points of a free profile but does not edit them",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void eachProfileTypeShowsWholeAndIsPicked() throws Exception {
        Backend.signedInUser();
        Sites.synced("Aare Bern", 46.95, 7.45);
        SiteEditActivity form = Robolectric.buildActivity(SiteEditActivity.class).setup().get();
        int[] buttons = {R.id.profile_free, R.id.profile_parabolic, R.id.profile_trapezoid, R.id.profile_rectangle};
        Profile.Type[] types = {Profile.Type.FREE, Profile.Type.PARABOLIC, Profile.Type.TRAPEZOIDAL, Profile.Type.RECTANGULAR};
        for (int i = 0; i < buttons.length; i++) {
            TextView button = form.findViewById(buttons[i]);
            // Each profile button must be laid out with a width and fit its label on one line
            // before it is clicked.
            assertTrue(button.getWidth() > 0 && button.getLineCount() == 1);
            button.performClick();
            // Clicking a button sets the current site's profile type at once, with no save needed.
            assertEquals(types[i], App.getCurrentSite().getProfile().getType());
        }
    }

    /** A camera app that takes the capture intent, and the permission to start it. */
    static void cameraApp() throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "Camera");
        // Registers an activity for the image capture action, so the form can resolve a camera for
        // the picture.
        shadowOf(App.getAppContext().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter("android.media.action.IMAGE_CAPTURE");
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(App.getAppContext().getPackageManager()).addIntentFilterForActivity(camera, capture);
        shadowOf((android.app.Application) App.getAppContext()).grantPermissions(android.Manifest.permission.CAMERA);
        Sites.forgetFileProviderFolders();
    }

    /** Taps the picture's button and one of its actions: 0 gallery, 1 camera, 2 remove. */
    static void imageAction(Activity form, int which) {
        form.findViewById(R.id.img_take_photo).performClick();
        android.widget.ListView actions = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the list row at the same position and id, so the dialog's item listener receives
        // the chosen action.
        actions.performItemClick(actions.getChildAt(which), which, which);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void pickFromGallery(Activity form, android.net.Uri uri) throws Exception {
        imageAction(form, 0);
        // Answers the gallery pick with the given content URI as the data of an OK result.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        untilPictureShown(form);
    }

    /** The screen draws the picture until its tiles are loaded. */
    static void untilPictureShown(Activity form) throws Exception {
        ProfilePictureView picture = Sites.first(form.getWindow().getDecorView(), ProfilePictureView.class);
        View screen = form.getWindow().getDecorView();
        // A bitmap the size of the whole screen, drawn into on every poll.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        Backend.waitFor(() -> {
            // Each draw lets the picture view load more tiles, and the loop ends once it reports
            // ready.
            screen.draw(canvas);
            return picture.isReady();
        });
    }

    @Test
    public void takeASitePicture() throws Exception {
        Backend.signedInUser();
        Site site = Sites.synced("Aare Bern", 46.95, 7.45);
        SiteEditActivity form = Robolectric.buildActivity(SiteEditActivity.class).setup().get();
        cameraApp();
        imageAction(form, 1);
        Intent photo = shadowOf(form).getNextStartedActivityForResult().intent;
        // The camera's target file is created in the external cache with a profile_ prefix before
        // the result comes back.
        java.io.File file = form.getExternalCacheDir().listFiles((dir, name) -> name.startsWith("profile_"))[0];
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(200, 100, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // Writes a 200 by 100 JPEG, so the result points to a readable picture.
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(photo, Activity.RESULT_OK, null);
        untilPictureShown(form);
        click(form, form.getString(R.string.action_save));

        Site stored = Select.from(Site.class).where("remote_id = ?", site.getRemoteId()).fetchSingle();
        // The saved picture is stored as a file: URI to a non-empty local file.
        assertTrue(stored.getImage().startsWith("file:"));
        assertTrue(new java.io.File(java.net.URI.create(stored.getImage())).length() > 0);
    }

    @Test
    public void aGalleryPictureOutlivesItsRemovalAndACancelledPhoto() throws Exception {
        Backend.signedInUser();
        Site site = Sites.synced("Aare Bern", 46.95, 7.45);
        shadowOf((android.app.Application) App.getAppContext()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        cameraApp();
        SiteEditActivity form = Robolectric.buildActivity(SiteEditActivity.class).setup().get();
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, "river.jpg");
        // Inserts a gallery entry through MediaStore and writes a JPEG to it, giving the pick a
        // content URI with real bytes behind it.
        android.net.Uri river = form.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (java.io.OutputStream out = form.getContentResolver().openOutputStream(river)) {
            android.graphics.Bitmap.createBitmap(200, 100, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }

        pickFromGallery(form, river);
        imageAction(form, 2);
        // Removing the picture from the form must leave the gallery entry's own bytes untouched.
        assertTrue(form.getContentResolver().openFileDescriptor(river, "r").getStatSize() > 0);
        pickFromGallery(form, river);
        imageAction(form, 1);
        // A cancelled photo must not wipe the gallery picture chosen before it.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        click(form, form.getString(R.string.action_save));
        Site stored = Select.from(Site.class).where("remote_id = ?", site.getRemoteId()).fetchSingle();
        // The stored image still points to a non-empty file after the removal, the second pick and
        // the cancelled photo.
        assertTrue(new java.io.File(java.net.URI.create(stored.getImage())).length() > 0);
    }

    @Test
    public void aTypedNameOutlivesATripToTheGallery() throws Exception {
        Backend.signedInUser();
        Site site = Sites.synced("Aare Bern", 46.95, 7.45);
        shadowOf((android.app.Application) App.getAppContext()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<SiteEditActivity> controller = Robolectric.buildActivity(SiteEditActivity.class).setup();
        SiteEditActivity form = controller.get();
        type(form, R.id.site_name, "Aare Thun");
        form.findViewById(R.id.img_take_photo).performClick();
        android.widget.ListView actions = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        actions.performItemClick(actions.getChildAt(0), 0, 0);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // Pause, stop, save state and restart, as when another app covers the form during a pick.
        controller.pause().stop().saveInstanceState(new Bundle()).restart();
        // The pick is cancelled, and the typed name must survive the restart and resume.
        shadowOf(form).receiveResult(pick, Activity.RESULT_CANCELED, null);
        controller.resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("Aare Thun", ((TextView) form.findViewById(R.id.site_name)).getText().toString());
        click(form, form.getString(R.string.action_save));
        assertEquals("Aare Thun", Select.from(Site.class).where("remote_id = ?", site.getRemoteId()).fetchSingle().getName());
    }

    @Test
    public void aSiteWithoutDischargeIsSavedAgain() throws Exception {
        Backend.signedInUser();
        Site site = Sites.synced("Aare Bern", 46.95, 7.45);
        SiteEditActivity form = Robolectric.buildActivity(SiteEditActivity.class).setup().get();
        form.findViewById(R.id.type_weather).performClick();
        // Weather is turned on before discharge is turned off, leaving a site without discharge to
        // save.
        form.findViewById(R.id.type_discharge).performClick();
        click(form, form.getString(R.string.action_save));
        assertTrue(form.isFinishing());

        // A fresh form on the same site must accept a second save, and discharge must stay off.
        SiteEditActivity again = Robolectric.buildActivity(SiteEditActivity.class).setup().get();
        type(again, R.id.site_name, "Aare Thun");
        click(again, again.getString(R.string.action_save));
        Site stored = Select.from(Site.class).where("remote_id = ?", site.getRemoteId()).fetchSingle();
        assertEquals("Aare Thun", stored.getName());
        assertFalse(stored.typeDischarge());
        assertTrue(again.isFinishing());
    }

    @Test
    public void leavingTheCalibrationEndsItsSensorThread() throws Exception {
        long before = sensorThreads();
        // Takes the calibration screen through pause, stop and destroy, after which its sensor
        // thread has to end.
        Robolectric.buildActivity(SiteCalibrationActivity.class).setup().pause().stop().destroy();
        // The wait holds until the count of such threads is back to what it was before the screen
        // opened.
        Backend.waitFor(() -> sensorThreads() == before);
    }

    private static long sensorThreads() {
        // Counts the live threads named DeviceOrientationThread.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("DeviceOrientationThread")).count();
    }
}
