/*
 * Checks the two ways a session ends: the sign-out action in the drawer, and the sign-out the app
 * forces when the user belongs to no organization any more. Both tests end in signedOut. It starts
 * SignInActivity with the SIGN_OUT intent the app sent and waits for the sign-in form. It then
 * checks that App holds no user and that the server refuses the old token.
 */
package ch.dorvovel.discharge.auth;

import android.app.Application;
import android.content.Intent;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.User;
import ch.dorvovel.discharge.ui.MainActivity;
import ch.dorvovel.discharge.ui.auth.SignInActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.DischargeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignOutTest {
    /** Follows the sign-out the app started, and checks the session is gone on both sides. */
    private static void signedOut(Intent signOut, User user) throws Exception {
        assertEquals("ch.dorvovel.discharge.SIGN_OUT", signOut.getAction());
        SignInActivity signIn = Ui.start(SignInActivity.class, signOut);
        Backend.waitFor(() -> signIn.getSupportFragmentManager().findFragmentByTag("SignInFragment") != null);
        assertNull(App.getCurrentUser());
        // A 401 for the old bearer token shows that the server ended the session too.
        assertEquals(401, Backend.api().getUser("Bearer " + user.getToken()).execute().code());
    }

    @Test
    public void signOutFromTheDrawer() throws Exception {
        User user = Backend.signedInUser();
        // The device is put on Wi-Fi, where the app syncs with the server.
        Ui.wifi();
        MainActivity main = Ui.sites();
        Ui.openDrawerHeader(main);
        Ui.tap(main, main.getString(R.string.action_sign_out));

        signedOut(shadowOf(main).getNextStartedActivity(), user);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void removedFromItsLastOrganizationTheUserIsSignedOut() throws Exception {
        User user = Backend.signedInUser();
        // Reaches into the server's memberships map by reflection and empties the user's list, so
        // the user has no organization left.
        Field memberships = DischargeServer.class.getDeclaredField("memberships");
        memberships.setAccessible(true);
        ((Map<Long, List<Long>>) memberships.get(Backend.server())).get(user.getId()).clear();
        Ui.wifi();
        MainActivity main = Ui.sites();
        Ui.openDrawerHeader(main);
        Application app = (Application) App.getAppContext();
        // This sign-out is started from the application context rather than from the activity, so
        // its intent is awaited on the application's shadow.
        Backend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        assertEquals(main.getString(R.string.msg_sign_in_emergency_sign_out), ShadowToast.getTextOfLatestToast());
        signedOut(shadowOf(app).getNextStartedActivity(), user);
    }
}
