/*
 * Signs in through the form with an account the server already has, after clearing the session
 * that the setup stored. Checks that the sites screen opens, with the user and the user's first
 * organization kept as current.
 */
package ch.dorvovel.discharge.auth;

import android.content.Intent;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.User;
import ch.dorvovel.discharge.ui.auth.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {
    @Test
    public void signInWithUserNameAndPasswordOpensTheSites() throws Exception {
        User account = Backend.signedInUser();
        // With a user still stored, the launch would route past the form, as RoutingTest shows.
        App.setCurrentUser(null);
        App.setCurrentOrganization(null);

        SignInActivity signIn = Ui.launch();
        Ui.type(signIn, R.id.text_username_or_email, account.getUsername());
        Ui.type(signIn, R.id.text_password, "secret1");
        Ui.tap(signIn, R.id.button_sign_in);
        Backend.waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);

        Intent sites = shadowOf(signIn).getNextStartedActivity();
        assertEquals("ch.dorvovel.discharge.SITES", sites.getAction());
        assertEquals(account.getUsername(), App.getCurrentUser().getUsername());
        // The server still answers getUser with a body after the sign-in.
        assertNotNull(Backend.api().getUser().execute().body());
        // With no organization stored, the first of the user's organizations is chosen.
        assertEquals(account.getOrganizations()[0].getId(), App.getCurrentOrganization().getId());
    }
}
