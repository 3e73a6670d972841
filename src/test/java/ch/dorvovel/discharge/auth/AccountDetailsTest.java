/*
 * Drives a signed-in user's account screen against the test backend. open() goes from the sites
 * drawer to AccountDetailsActivity. The floating action button switches the screen into edit mode
 * and later saves the edit. takePicture runs the camera activity and hands its result back. The
 * tests compare the user the server stores with App's current user.
 */
package ch.dorvovel.discharge.auth;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.User;
import ch.dorvovel.discharge.ui.MainActivity;
import ch.dorvovel.discharge.ui.auth.AccountDetailsActivity;

import com.desmond.squarecamera.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountDetailsTest {
    /**
     * Fetches the user as the server holds it now. An IOException is rethrown as an
     * AssertionError, so callers need not handle it and a failed fetch fails the test.
     */
    private static User stored() {
        try {
            return Backend.api().getUser().execute().body();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A signed-in user's account, opened from the drawer of the sites. */
    private static ActivityController<AccountDetailsActivity> open() throws Exception {
        Backend.signedInUser();
        Ui.wifi();
        // CAMERA is granted in advance because takePicture expects the camera tap to start an
        // activity for a result.
        shadowOf((Application) App.getAppContext()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Ui.sites();
        Ui.openDrawerHeader(main);
        Ui.tap(main, main.getString(R.string.action_my_profile));
        // Tapping the profile entry only records an intent. A controller is built from that intent
        // so a test can recreate the activity, as theEditModeOutlivesATurnOfTheScreen does.
        return Ui.controller(AccountDetailsActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static void takePicture(AccountDetailsActivity account) {
        Ui.tap(account, R.id.image_camera);
        // CameraActivity is set up with the request intent. Its result code and data are then
        // delivered back with receiveResult, as the system would do after startActivityForResult.
        Intent takePicture = shadowOf(account).getNextStartedActivityForResult().intent;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, takePicture).setup().get();
        shadowOf(account).receiveResult(takePicture, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    @Test
    public void editTheNameAndTakeAProfilePicture() throws Exception {
        AccountDetailsActivity account = open().get();

        // The first tap enters edit mode, which enables the name fields. The second tap, after the
        // edits, saves them.
        Ui.tap(account, R.id.fab_action);
        assertTrue(account.findViewById(R.id.text_first_name).isEnabled());
        takePicture(account);
        Ui.type(account, R.id.text_first_name, "Grace");
        Ui.tap(account, R.id.fab_action);
        // Saving is asynchronous. The wait needs both the new first name on the server and an
        // image on the current user, so the picture upload must have finished too.
        Backend.waitFor(() -> "Grace".equals(stored().getFirstName()) && App.getCurrentUser().getImage() != null);

        assertEquals(stored().getImage(), App.getCurrentUser().getImage());
        assertEquals("Grace", App.getCurrentUser().getFirstName());
    }

    @Test
    public void anEditAfterADiscardedOneIsSavedWithoutTheDiscardedPicture() throws Exception {
        AccountDetailsActivity account = open().get();
        Ui.tap(account, R.id.fab_action);
        takePicture(account);
        // Back leaves edit mode and discards the picture that was taken. The test then checks that
        // a later save does not upload it, so the stored image stays null.
        account.onBackPressed();
        Ui.tap(account, R.id.fab_action);
        Ui.type(account, R.id.text_last_name, "Hopper");
        Ui.tap(account, R.id.fab_action);
        // After settling, the stored user is read once, with no wait.
        Ui.settle();

        assertEquals("Hopper", stored().getLastName());
        assertNull(stored().getImage());
    }

    @Test
    public void theEditModeOutlivesATurnOfTheScreen() throws Exception {
        ActivityController<AccountDetailsActivity> account = open();
        Ui.tap(account.get(), R.id.fab_action);
        // recreate destroys and rebuilds the activity as a screen turn does. The 100 ms idle lets
        // posted work run before the field is checked.
        account.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(100, MILLISECONDS);

        assertTrue(account.get().findViewById(R.id.text_first_name).isEnabled());
    }
}
