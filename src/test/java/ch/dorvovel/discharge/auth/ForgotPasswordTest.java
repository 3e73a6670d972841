/*
 * Registers a user on the test server, opens the forgot-password form from sign-in and asks for a
 * reset email for the user's address. The request counts as sent once the app's success message is
 * among the visible texts.
 */
package ch.dorvovel.discharge.auth;

import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.Screens;
import ch.dorvovel.discharge.ui.auth.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForgotPasswordTest {
    @Test
    public void askForAPasswordResetEmail() throws Exception {
        String username = Backend.register("secret1");
        SignInActivity signIn = Ui.launch();
        Ui.tap(signIn, R.id.button_forgot_password);
        Ui.type(signIn, R.id.text_email, username + "@example.org");
        Ui.tap(signIn, R.id.button_send_email);

        String sent = signIn.getString(R.string.msg_forgot_password_send_email_success);
        // Screens.texts returns only shown views, so the wait ends when the message is actually
        // visible, not merely set on a view.
        Backend.waitFor(() -> Screens.texts(signIn).contains(sent));
    }
}
