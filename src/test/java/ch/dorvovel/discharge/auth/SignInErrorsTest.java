/*
 * Fills the sign-in form, taps its button, then reads the messages that the form and the server's
 * answers put on screen. The first test covers the checks made before any request, where each
 * field's TextInputLayout carries the error. The other two need a registered account or a stopped
 * server, and wait for the message text to appear.
 */
package ch.dorvovel.discharge.auth;

import android.support.design.widget.TextInputLayout;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.Screens;
import ch.dorvovel.discharge.ui.auth.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;

/** The mistakes the sign-in form checks for, each with the app's own message. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInErrorsTest {
    /**
     * Turns the layout's error into a String for assertEquals, or gives null when the layout shows
     * none.
     */
    private static String error(SignInActivity activity, int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Each call replaces the text in both fields before tapping, so a later call drops what an
     * earlier one typed.
     */
    private static void signIn(SignInActivity signIn, String username, String password) {
        Ui.type(signIn, R.id.text_username_or_email, username);
        Ui.type(signIn, R.id.text_password, password);
        Ui.tap(signIn, R.id.button_sign_in);
    }

    @Test
    public void emptyOrMalformedFieldsShowTheirErrorsAndSendNothing() {
        SignInActivity signIn = Ui.launch();
        signIn(signIn, "", "");
        assertEquals(signIn.getString(R.string.sign_in_username_or_email_error), error(signIn, R.id.layout_username_or_email));
        assertEquals(signIn.getString(R.string.sign_in_password_error), error(signIn, R.id.layout_password));

        signIn(signIn, "ab", "12345");
        assertEquals(signIn.getString(R.string.sign_in_username_or_email_error), error(signIn, R.id.layout_username_or_email));
        // An email-shaped entry clears the username error, while a five-character password is
        // still refused.
        signIn(signIn, "ann@example.org", "12345");
        assertNull(error(signIn, R.id.layout_username_or_email));
        assertEquals(signIn.getString(R.string.sign_in_password_error), error(signIn, R.id.layout_password));
        // No dialog was opened at all; the unreachable-server test shows that a sent request opens
        // one.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongPasswordShowsWrongCredentials() throws Exception {
        // The account is registered with one password and signed in with another.
        String username = Backend.register("secret1");
        SignInActivity signIn = Ui.launch();
        signIn(signIn, username, "secret2");
        String message = signIn.getString(R.string.msg_sign_in_wrong_credentials);
        Backend.waitFor(() -> Screens.texts(signIn).contains(message));
        assertNull(App.getCurrentUser());
    }

    @Test
    public void unreachableServerShowsTheServerError() throws Exception {
        Backend.server();
        // With the server stopped, the sign-in request cannot get an answer.
        Backend.stop();
        SignInActivity signIn = Ui.launch();
        signIn(signIn, "someone", "secret1");
        String message = signIn.getString(R.string.msg_network_server_error);
        Backend.waitFor(() -> Screens.texts(signIn).contains(message));
        // The dialog opened for the request is dismissed once the error has come back.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
