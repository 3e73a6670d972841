/*
 * Opens the app the way its launcher icon does. A new user lands on SignInActivity, which shows
 * its sign-in fragment. A user already stored as signed in is sent on with the SITES action to
 * MainActivity, which shows the sites fragment. The first test only prints a screenshot path and
 * the visible texts for a person to read; it asserts nothing about the texts.
 */
package ch.dorvovel.discharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import ch.dorvovel.discharge.ui.MainActivity;
import ch.dorvovel.discharge.ui.auth.SignInActivity;
import ch.dorvovel.discharge.ui.sites.SitesFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as its launcher icon does, and shows its first screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void newUserSeesTheSignInForm() throws Exception {
        Context context = App.getAppContext();
        // The intent comes from the package manager, so the test follows the manifest's launcher
        // entry instead of naming the activity itself.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SignInActivity.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(SignInActivity.class, launch).setup().get();
        // This runs the main-looper tasks that fall due within 600 ms of fake time, so work the
        // screen posts with a delay is done before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(600, MILLISECONDS);

        assertNotNull(((SignInActivity) activity).getSupportFragmentManager().findFragmentByTag("SignInFragment"));
        System.out.println("Screenshot: " + Screens.screenshot(activity, "start").getAbsolutePath());
        List<String> texts = Screens.texts(activity);
        System.out.println("Visible texts: " + texts);
    }

    @Test
    public void storedSignedInUserGoesStraightToTheSites() throws Exception {
        Backend.signedInUser();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // SignInActivity decides where to go only after other work finishes, so the test waits for
        // an activity start to be recorded.
        Backend.waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);

        Intent sites = shadowOf(signIn).getNextStartedActivity();
        assertEquals("ch.dorvovel.discharge.SITES", sites.getAction());
        // Robolectric records the started intent but does not start the activity, so MainActivity
        // is built from that intent here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, sites).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SitesFragment));
        Screens.screenshot(main, "sites");
    }
}
