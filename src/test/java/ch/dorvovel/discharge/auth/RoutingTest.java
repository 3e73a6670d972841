/*
 * Launches the app from its launcher with a signed-in session already stored, and checks which
 * screen SignInActivity hands over to once the server has answered, or failed to answer, for that
 * user. Each test first changes one thing on the server or on the device: the user's terms flag,
 * the stored organization, the token or the network. It then reads the started intent, the latest
 * toast and what App holds as current. The tests that expect the sites screen share
 * launchAndWaitForTheSites.
 */
package ch.dorvovel.discharge.auth;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.Screens;
import ch.dorvovel.discharge.model.Organization;
import ch.dorvovel.discharge.model.User;
import ch.dorvovel.discharge.ui.auth.AccountDetailsActivity;
import ch.dorvovel.discharge.ui.auth.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Where a stored session goes at launch, once the server has answered for its user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoutingTest {
    /**
     * Waits with peekNextStartedActivity, which leaves the intent in place, so that
     * getNextStartedActivity can then take it and return it.
     */
    private static Intent launchAndWaitForTheSites() throws Exception {
        SignInActivity signIn = Ui.launch();
        Backend.waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        return shadowOf(signIn).getNextStartedActivity();
    }

    @Test
    public void termsWithdrawnElsewhereAreAskedForAgain() throws Exception {
        User user = Backend.signedInUser();
        // Only the server's copy of the user loses the accepted terms.
        user.setAcceptedTac(false);
        Backend.api().updateUser(user.getId(), user).execute();
        // The local copy still says the terms are accepted, so the terms screen can only come from
        // the user the server sends back.
        user.setAcceptedTac(true);
        App.setCurrentUser(user);

        SignInActivity signIn = Ui.launch();
        Backend.waitFor(() -> signIn.getSupportFragmentManager().findFragmentByTag("GdprFragment") != null);
        // The server's user replaces the stored one but keeps the stored token.
        assertEquals(false, App.getCurrentUser().getAcceptedTac());
        assertEquals(user.getToken(), App.getCurrentUser().getToken());
    }

    @Test
    public void aStoredOrganizationTheUserLeftFallsBackToTheFirst() throws Exception {
        User user = Backend.signedInUser();
        // An organization outside the user's list, stored as current before the launch.
        App.setCurrentOrganization(new Organization("Not one of the user's", "", "", "", "CH"));

        assertEquals("ch.dorvovel.discharge.SITES", launchAndWaitForTheSites().getAction());
        assertEquals(user.getOrganizations()[0].getId(), App.getCurrentOrganization().getId());
    }

    @Test
    public void aRevokedTokenStillOpensTheStoredSitesWithAWarning() throws Exception {
        User user = Backend.signedInUser();
        // With the token revoked the account refresh fails, yet the stored user and organization
        // still route to the sites screen.
        Backend.api().revokeToken("YOUR_CLIENT_ID", user.getToken()).execute();

        assertEquals("ch.dorvovel.discharge.SITES", launchAndWaitForTheSites().getAction());
        assertEquals(App.getAppContext().getString(R.string.msg_sign_in_account_refresh_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(user.getUsername(), App.getCurrentUser().getUsername());
    }

    @Test
    public void offlineTheStoredAccountOpensWithAWarning() throws Exception {
        User user = Backend.signedInUser();
        ConnectivityManager connectivity = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app cannot reach the server, and it opens the account screen
        // instead of the sites.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // The intent is read right after the launch, with no wait for the server.
        Intent next = shadowOf(Ui.launch()).getNextStartedActivity();
        assertEquals(AccountDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(App.getAppContext().getString(R.string.msg_sign_in_account_refresh_failed), ShadowToast.getTextOfLatestToast());
        AccountDetailsActivity account = Ui.start(AccountDetailsActivity.class, next);
        assertTrue(Screens.texts(account).contains(user.getUsername()));
        assertTrue(Screens.texts(account).contains(account.getString(R.string.msg_account_offline)));
        // The action button is hidden while the device is offline.
        assertEquals(View.GONE, account.findViewById(R.id.fab_action).getVisibility());
    }
}
