/*
 * Drives MeasurementActivity under Robolectric against the backend. Before each test, a user is
 * signed in, a new site is made current and an active Wi-Fi connection is set. One test uploads a
 * measurement and its video through the API, opens the screen on the server's copy and checks that
 * the floating button stores a local copy with the same bytes. The other two save a local
 * measurement with a video file on disk and trigger the toolbar's send-video action. They check
 * either that the stored video URL matches the server's or that a refused send shows the error
 * text. Results of background work are awaited with Backend.waitFor rather than fixed delays.
 */
package ch.dorvovel.discharge.measurements;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.Toolbar;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.Screens;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.ui.measurements.MeasurementActivity;

import com.reactiveandroid.query.Select;

import java.io.File;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A measurement's own screen: downloading a cloud measurement's video, sending a debug video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasurementScreenTest {
    /**
     * The site made current before each test; its remote id addresses the server calls below.
     */
    private Site site;

    @Before
    public void signInOnWifi() throws Exception {
        Backend.signedInUser();
        site = Fixtures.site("Aare Bern");
        // The screen sees a connected Wi-Fi network, so nothing it does waits on the connection
        // type.
        ConnectivityManager connectivity = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void aCloudMeasurementsVideoIsDownloaded() throws Exception {
        long remoteId = Fixtures.uploaded(site);
        // A 3000-byte video with one non-zero byte at index 7, so the byte comparison at the end
        // also catches a download that comes back all zeros or shifted.
        byte[] video = new byte[3000];
        video[7] = 42;
        Backend.api().uploadMeasurementVideo(site.getRemoteId(), RequestBody.create(MediaType.parse("multipart/form-data"), "{}"),
                RequestBody.create(MediaType.parse("video/mp4"), video), remoteId).execute();
        // The measurement is read back from the server's list for the site, so the screen gets it
        // as the server returns it, with its remote id set.
        DischargeMeasurement cloud = Backend.api().getMeasurements(site.getRemoteId(), 1).execute().body().results.iterator().next();
        App.setCurrentMeasurement(cloud);

        MeasurementActivity screen = Robolectric.buildActivity(MeasurementActivity.class).setup().get();
        // Runs the work posted to the main looper during setup before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.fab).performClick();
        // The download ends with a local row carrying the cloud measurement's remote id; the row
        // is fetched again once it exists.
        Backend.waitFor(() -> Select.from(DischargeMeasurement.class).where("remote_id=?", remoteId).fetchSingle() != null);
        DischargeMeasurement local = Select.from(DischargeMeasurement.class).where("remote_id=?", remoteId).fetchSingle();
        // The stored copy must have sync status 2, the same value the debug-video tests set on a
        // measurement after uploading it.
        assertEquals(2, local.getSyncStatus());
        assertArrayEquals(video, Files.readAllBytes(local.getVideoFile().toPath()));
    }

    @Test
    public void aDebugVideoIsSent() throws Exception {
        DischargeMeasurement measurement = Fixtures.measurement();
        // Uploads the measurement itself first, then records the returned remote id and network
        // sync status locally, as after an upload.
        long remoteId = Backend.api().uploadMeasurement("bm9uY2U=", 0, site.getRemoteId(), measurement)
                .execute().body().get("measurement_id").getAsLong();
        measurement.setRemoteId(remoteId);
        measurement.setSyncStatusNetwork(2);
        measurement.save();
        File video = measurement.getVideoFile();
        video.getParentFile().mkdirs();
        // Writes 4096 bytes at the path the measurement reports for its video, creating the folder
        // first, so the send action finds a file.
        Files.write(video.toPath(), new byte[4096]);
        App.setCurrentMeasurement(measurement);

        MeasurementActivity screen = Robolectric.buildActivity(MeasurementActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_send_video, 0);
        // The send has finished once the local row has a video URL; the row is reloaded by id on
        // each check.
        Backend.waitFor(() -> DischargeMeasurement.load(DischargeMeasurement.class, measurement.getId()).getVideoUrl() != null);
        String url = DischargeMeasurement.load(DischargeMeasurement.class, measurement.getId()).getVideoUrl();
        // The locally stored URL must equal the one the server now reports for the same
        // measurement.
        assertEquals(url, Backend.api().getMeasurement(site.getRemoteId(), remoteId).execute().body().getVideoUrl());
    }

    @Test
    public void aRefusedDebugVideoShowsTheError() throws Exception {
        DischargeMeasurement measurement = Fixtures.measurement();
        // A remote id that no upload in this test returned, so the server has no such measurement
        // to attach the video to.
        measurement.setRemoteId(987654321L);
        measurement.setSyncStatusNetwork(2);
        measurement.save();
        measurement.getVideoFile().getParentFile().mkdirs();
        Files.write(measurement.getVideoFile().toPath(), new byte[4096]);
        App.setCurrentMeasurement(measurement);

        MeasurementActivity screen = Robolectric.buildActivity(MeasurementActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_send_video, 0);
        String message = screen.getString(R.string.msg_send_video_failed);
        Backend.waitFor(() -> Screens.texts(screen).contains(message));
        // Once the error text shows, the latest dialog must already be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
