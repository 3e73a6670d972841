/*
 * Fills and submits the create-account form through register(). A new name leads to the terms
 * step, and the user becomes current and is stored on the server. A taken name shows the server's
 * message on the username field and leaves no current user. Turning the screen while the account
 * is being made must leave no dialog showing.
 */
package ch.dorvovel.discharge.auth;

import android.support.design.widget.TextInputLayout;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.ui.auth.GdprFragment;
import ch.dorvovel.discharge.ui.auth.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {
    private static SignInActivity register(String username, String email) throws Exception {
        Backend.server();
        SignInActivity signIn = Ui.launch();
        Ui.tap(signIn, R.id.button_create_account);
        Ui.type(signIn, R.id.text_username, username);
        Ui.type(signIn, R.id.text_first_name, "Ada");
        Ui.type(signIn, R.id.text_last_name, "River");
        Ui.type(signIn, R.id.text_email, email);
        Ui.type(signIn, R.id.text_password, "secret1");
        // The same button id first opens the form and then submits it.
        Ui.tap(signIn, R.id.button_create_account);
        return signIn;
    }

    @Test
    public void registerANewAccountThenAskForTheTerms() throws Exception {
        // nanoTime modulo 100000 keeps up to five digits, so 123456789 gives newuser56789.
        // Repeated runs against the same server are unlikely to collide, but the name is not
        // certain to be unique.
        String username = "newuser" + System.nanoTime() % 100000;
        SignInActivity signIn = register(username, username + "@example.org");
        Backend.waitFor(() -> signIn.getSupportFragmentManager().findFragmentByTag("GdprFragment") != null);

        assertTrue(signIn.getSupportFragmentManager().findFragmentByTag("GdprFragment") instanceof GdprFragment);
        assertEquals(username, App.getCurrentUser().getUsername());
        assertEquals("River", Backend.api().getUser().execute().body().getLastName());
    }

    @Test
    public void aTakenUserNameShowsTheServersMessageOnItsField() throws Exception {
        String taken = Backend.register("secret1");
        // The email is changed, so the username is the only value that conflicts.
        SignInActivity signIn = register(taken, "other" + taken + "@example.org");
        TextInputLayout username = signIn.findViewById(R.id.layout_username);
        // The field error is set only after the server answers, so the test waits for it.
        Backend.waitFor(() -> username.getError() != null);

        assertEquals("A user with that username already exists.", username.getError().toString());
        // No current user shows that the failed registration signed no one in.
        assertNull(App.getCurrentUser());
    }

    @Test
    public void turningTheScreenWhileTheAccountIsMadeClosesItsDialog() throws Exception {
        String username = "newuser" + System.nanoTime() % 100000;
        synchronized (Backend.server()) {
            // The server answers only after the screen has turned.
            register(username, username + "@example.org").recreate();
        }
        Ui.settle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
