/*
 * Drives the organization list in the drawer header of the sites screen. One test creates a second
 * organization and taps it to switch. The other leaves an earlier user's organization as current,
 * and checks that the app falls back to the new user's first organization and says so in a toast.
 */
package ch.dorvovel.discharge.auth;

import android.content.Intent;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.model.Organization;
import ch.dorvovel.discharge.model.User;
import ch.dorvovel.discharge.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwitchOrganizationTest {
    @Test
    public void switchToTheOtherOrganizationInTheDrawerHeader() throws Exception {
        User user = Backend.signedInUser();
        Organization second = Backend.api().createOrganization(
                new Organization("Zeta Basin " + user.getUsername(), "", "", "", "CH")).execute().body();
        Ui.wifi();
        MainActivity main = Ui.sites();
        Ui.openDrawerHeader(main);
        // The new organization can only be tapped once the current user, refreshed after the
        // header opens, lists it.
        Backend.waitFor(() -> App.getCurrentUser().findOrganization(second.getId()) != null);
        Ui.tap(main, second.getName());

        // Switching restarts the sites screen for the chosen organization.
        Intent sites = shadowOf(main).getNextStartedActivity();
        assertEquals("ch.dorvovel.discharge.SITES", sites.getAction());
        assertEquals(second.getId(), App.getCurrentOrganization().getId());
    }

    @Test
    public void aCurrentOrganizationNoLongerJoinedGivesWayToTheFirstOne() throws Exception {
        // The first signed-in user's organization is kept. A second user then signs in, and that
        // organization is stored back as current, although the new user never joined it.
        Backend.signedInUser();
        Organization gone = App.getCurrentOrganization();
        User user = Backend.signedInUser();
        App.setCurrentOrganization(gone);
        Ui.wifi();
        MainActivity main = Ui.sites();
        Ui.openDrawerHeader(main);
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You are no longer a member of the current organization: switched to "
                + user.getOrganizations()[0].getName(), ShadowToast.getTextOfLatestToast());
        assertEquals(user.getOrganizations()[0].getId(), App.getCurrentOrganization().getId());
    }
}
