/*
 * Checks the crash reports that the HockeyApp exception handler saves in the files folder while a
 * site's details screen is open. Before each test a user is signed in, a site is saved and made
 * current, and its details screen is opened. The report method reads the single saved description
 * file, checks that it names the current user, organization and site, and returns the file of the
 * same report with the requested ending. Two tests stop the backend so that a call fails, and the
 * request logged for it must appear in the description.
 */
package ch.dorvovel.discharge.sites;

import android.content.Intent;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.Screens;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.model.User;
import ch.dorvovel.discharge.ui.auth.SignInActivity;
import ch.dorvovel.discharge.ui.sites.SiteDetailsActivity;

import java.io.File;
import java.nio.file.Files;

import net.hockeyapp.android.ExceptionHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The crash reports that HockeyApp keeps to send: a failed background thread or call, on a site's screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrashReportTest {
    private User user;
    private SiteDetailsActivity details;

    @Before
    public void openANewSite() throws Exception {
        user = Backend.signedInUser();
        Site site = Sites.site(-1L, "Emme Burgdorf", 47.05, 7.62);
        site.save();
        App.setCurrentSite(site);
        details = SiteDetailsTest.details();
    }

    /** The saved report's file of this kind; its description holds the current user, organization and site. */
    private String report(String kind) throws Exception {
        File[] saved = details.getFilesDir().listFiles((dir, name) -> name.endsWith(".description"));
        // Exactly one report is expected; a second saved report fails this count.
        assertEquals(1, saved.length);
        String description = new String(Files.readAllBytes(saved[0].toPath()), "UTF-8");
        assertTrue(description.contains("User: " + user.getUsername() + " (" + user.getId() + ")\n"));
        assertTrue(description.contains("Organization: " + App.getCurrentOrganization().getName() + " ("));
        assertTrue(description.contains("Site: Emme Burgdorf ("));
        // The other files of a report share its base name, e.g. x.description is read as
        // x.stacktrace.
        return new String(Files.readAllBytes(new File(saved[0].getPath().replace(".description", kind)).toPath()), "UTF-8");
    }

    @Test
    public void anUncaughtExceptionOnABackgroundThreadLeavesAReport() throws Exception {
        // The handler may be set after setup, so the test waits until it is the default
        // uncaught-exception handler before throwing.
        Backend.waitFor(() -> Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("broken in the background");
        });
        thread.start();
        // Joining makes sure the handler has run before the report is read.
        thread.join();
        assertTrue(report(".stacktrace").contains("IllegalStateException: broken in the background"));
    }

    @Test
    public void aCallToAnUnreachableServerLeavesAReportWithItsTrace() throws Exception {
        // With the backend stopped, the site upload fails with the server-error message, and the
        // POST to sites/ must be in the report.
        Backend.stop();
        shadowOf(details).clickMenuItem(R.id.action_upload);
        String message = details.getString(R.string.msg_network_server_error);
        Backend.waitFor(() -> Screens.texts(details).contains(message));
        assertTrue(report(".description").contains("--> POST " + details.getString(R.string.api_base_url) + "sites/"));
    }

    @Test
    public void aSignOutFromAnUnreachableServerLeavesAReportWithoutTheToken() throws Exception {
        Backend.stop();
        Sites.onWifi();
        Robolectric.buildActivity(SignInActivity.class, new Intent("ch.dorvovel.discharge.SIGN_OUT")).setup();
        // The sign-out finishes with no current user even though the revoke call cannot reach the
        // server.
        Backend.waitFor(() -> App.getCurrentUser() == null);
        File[] saved = details.getFilesDir().listFiles((dir, name) -> name.endsWith(".description"));
        String trace = new String(Files.readAllBytes(saved[0].toPath()), "UTF-8");
        assertTrue(trace.contains("--> POST " + details.getString(R.string.api_base_url) + "auth/revoke-token/"));
        // The token field in the logged request body reads <redacted>, and the user's real token
        // appears nowhere in the report.
        assertTrue(trace.contains("&token=<redacted>\n"));
        assertFalse(trace.contains(user.getToken()));
    }
}
