/*
 * Robolectric tests of the site details screen, run against an in-process server. Each test signs
 * a user in, puts a site in the local database, opens SiteDetailsActivity on it and then drives a
 * menu action or a location fix. The tests then check the outcome on three sides: the views, the
 * server's sites or media, and the local Site rows. The static helpers build the activity, answer
 * the latest alert dialog and read the server's site list; each test depends on a current site
 * being stored before the activity is built.
 */
package ch.dorvovel.discharge.sites;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.FusedLocation;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.Screens;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.ui.sites.SiteDetailsActivity;
import ch.dorvovel.discharge.ui.sites.SiteFragment;

import com.reactiveandroid.query.Select;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import server.DischargeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The site details screen: what it shows, and its upload, discard, delete and video jobs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SiteDetailsTest {

    static SiteDetailsActivity details() {
        // setup() takes the activity through create, start and resume, so its fragment and menu
        // exist before a test clicks anything.
        return Robolectric.buildActivity(SiteDetailsActivity.class).setup().get();
    }

    static void answer(int button) {
        // Works on the most recent dialog only, so it must follow directly after the click that
        // opened the confirmation.
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // The click's effects are posted to the main looper, and idling runs them before the
        // caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static List<Site> serverSites() throws Exception {
        // Reads the server's state through the app's own API client, so the assertions see what an
        // upload or delete really left there.
        return Backend.api().getSites().execute().body();
    }

    @Test
    public void detailsShowTheSiteAndOpenItInMaps() throws Exception {
        Backend.signedInUser();
        Sites.synced("Aare Bern", 46.95, 7.45);
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Maps");
        // Registers an activity with a geo view filter in the shadow package manager, so the map
        // tap can resolve a target for its geo intent.
        shadowOf(App.getAppContext().getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(App.getAppContext().getPackageManager()).addIntentFilterForActivity(maps, geo);

        FusedLocation.allow();
        SiteDetailsActivity details = details();
        assertEquals("Aare Bern", details.<android.support.design.widget.CollapsingToolbarLayout>findViewById(R.id.toolbar_layout).getTitle());
        // no Play services to give a location here: the code shows that the distance is unavailable
        TextView direction = details.findViewById(R.id.site_direction);
        assertEquals(details.getString(R.string.site_direction_unavailable), direction.getText().toString());
        // with Play services the client would connect and a fix follow: from Basel, Bern is south
        FusedLocation.connectAt((SiteFragment) details.getSupportFragmentManager().findFragmentById(R.id.fragment_container), 47.55, 7.60);
        // Moving from 47.55, 7.60 to 46.95, 7.45 goes south and slightly west, giving a bearing of
        // 189.72 degrees, which the screen labels S together with the rounded 68 km.
        assertEquals("68 km, S (189.72\u00b0)", direction.getText().toString());
        details.findViewById(R.id.site_direction_map).performClick();
        // The label goes in parentheses after the coordinates, and the space in the site name is
        // percent-encoded as %20.
        assertEquals("geo:0,0?q=46.95,7.45(Aare%20Bern)", shadowOf(details).getNextStartedActivity().getDataString());
        Screens.screenshot(details, "site_details");
    }

    @Test
    public void uploadANewSiteWithItsPicture() throws Exception {
        Backend.signedInUser();
        // A remote id of -1 marks a site that exists only locally, as the add-form test also
        // checks.
        Site site = Sites.site(-1L, "Emme Burgdorf", 47.05, 7.62);
        File picture = new File(App.getAppContext().getExternalFilesDir(null), "emme.jpg");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888);
        // Writes a real 40 by 20 JPEG, so the upload has picture bytes to send.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
        }
        site.setImage("file://" + picture.getPath());
        site.save();
        App.setCurrentSite(site);

        SiteDetailsActivity details = details();
        shadowOf(details).clickMenuItem(R.id.action_upload);
        Backend.waitFor(site::isSynced);

        Site stored = serverSites().get(0);
        assertEquals("Emme Burgdorf", stored.getName());
        assertEquals(stored.getRemoteId(), site.getRemoteId());
        // After a successful upload the server returns an http URL for the picture, and the local
        // file is deleted.
        assertTrue(stored.getImage().startsWith("http://"));
        assertFalse(picture.exists());
    }

    @Test
    public void uploadANewSiteWhosePictureIsGone() throws Exception {
        Backend.signedInUser();
        Site site = Sites.site(-1L, "Emme Burgdorf", 47.05, 7.62);
        // The file is never written, so the upload has to go ahead without a picture and still
        // sync the site.
        site.setImage("file://" + new File(App.getAppContext().getExternalFilesDir(null), "gone.jpg").getPath());
        site.save();
        App.setCurrentSite(site);

        shadowOf(details()).clickMenuItem(R.id.action_upload);
        Backend.waitFor(site::isSynced);
        assertEquals(site.getRemoteId(), serverSites().get(0).getRemoteId());
    }

    @Test
    public void discardLocalEdits() throws Exception {
        Backend.signedInUser();
        Site site = Sites.synced("Aare Bern", 46.95, 7.45);
        site.setName("Aare Thun");
        site.setSynced(false);
        site.save();

        SiteDetailsActivity details = details();
        // Upload on a synced site with unsynced edits asks what to do, and the negative button
        // discards the edits.
        shadowOf(details).clickMenuItem(R.id.action_upload);
        answer(DialogInterface.BUTTON_NEGATIVE);
        Backend.waitFor(site::isSynced);
        // Discarding reloads the server's copy, so the local name goes back from "Aare Thun" to
        // "Aare Bern".
        assertEquals("Aare Bern", Select.from(Site.class).where("remote_id = ?", site.getRemoteId()).fetchSingle().getName());
    }

    @Test
    public void deleteASite() throws Exception {
        Backend.signedInUser();
        Site site = Sites.synced("Aare Bern", 46.95, 7.45);

        SiteDetailsActivity details = details();
        shadowOf(details).clickMenuItem(R.id.action_delete);
        // The positive button confirms the delete. The wait then ends once the current site is
        // cleared, which happens after the server and local deletes.
        answer(DialogInterface.BUTTON_POSITIVE);
        Backend.waitFor(() -> App.getCurrentSite() == null);
        assertTrue(serverSites().isEmpty());
        assertNull(Select.from(Site.class).where("remote_id = ?", site.getRemoteId()).fetchSingle());
        // After deleting, the screen returns to the sites list through its SITES action.
        assertEquals("ch.dorvovel.discharge.SITES", shadowOf(details).getNextStartedActivity().getAction());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sendASiteEvaluationVideo() throws Exception {
        Backend.signedInUser();
        Sites.synced("Aare Bern", 46.95, 7.45);
        shadowOf((Application) App.getAppContext()).grantPermissions(Manifest.permission.CAMERA);
        // The video upload needs camera permission and a Wi-Fi connection, so both are set before
        // the menu is used.
        Sites.onWifi();
        Sites.forgetFileProviderFolders();

        SiteDetailsActivity details = details();
        shadowOf(details).clickMenuItem(R.id.action_send_video);
        Intent capture = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // The capture target file is created in the external cache before the camera starts; the
        // test finds it by its site_video_ prefix.
        File video = App.getAppContext().getExternalCacheDir().listFiles((dir, name) -> name.startsWith("site_video_"))[0];
        // Writes 4096 bytes so the file is not empty when the result arrives.
        Files.write(video.toPath(), new byte[4096]);
        shadowOf(details).receiveResult(capture, Activity.RESULT_OK, null);

        Backend.waitFor(() -> !video.exists());
        // Reads the server's private media map by reflection. The stored path combines the
        // evaluation folder and the site name, with the space replaced by an underscore.
        Field media = DischargeServer.class.getDeclaredField("media");
        media.setAccessible(true);
        assertTrue(((Map<String, byte[]>) media.get(Backend.server())).keySet().stream()
                .anyMatch(path -> path.startsWith("/media/evaluation/") && path.endsWith("Aare_Bern.mp4")));
    }

    @Test
    public void aVideoIsSentWhenTheScreenWasRestoredMeanwhile() throws Exception {
        Backend.signedInUser();
        Sites.synced("Aare Bern", 46.95, 7.45);
        shadowOf((Application) App.getAppContext()).grantPermissions(Manifest.permission.CAMERA);
        Sites.onWifi();
        Sites.forgetFileProviderFolders();

        ActivityController<SiteDetailsActivity> controller = Robolectric.buildActivity(SiteDetailsActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.action_send_video);
        Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        File video = App.getAppContext().getExternalCacheDir().listFiles((dir, name) -> name.startsWith("site_video_"))[0];
        Files.write(video.toPath(), new byte[4096]);
        // the system ended the app while the camera ran, and restores the screen for the result
        android.os.Bundle state = new android.os.Bundle();
        controller.saveInstanceState(state);
        // The result goes to a new activity built from the saved state. The file can only be sent
        // and deleted if that state carried which capture was pending.
        shadowOf(Robolectric.buildActivity(SiteDetailsActivity.class).setup(state).get()).receiveResult(capture, Activity.RESULT_OK, null);
        Backend.waitFor(() -> !video.exists());
    }
}
