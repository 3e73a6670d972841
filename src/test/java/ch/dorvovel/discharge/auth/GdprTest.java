/*
 * Covers the terms step that a fresh account meets after signing in; signInToTheTerms brings a
 * registered user to that step. In the first test, ticking both checkboxes and confirming leads to
 * joining organizations, and the server then records the terms as accepted. In the second,
 * deleting the account from this step signs the user out, and the server no longer accepts the old
 * password.
 */
package ch.dorvovel.discharge.auth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.CheckBox;

import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.ui.auth.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GdprTest {
    private static SignInActivity signInToTheTerms(String username) throws Exception {
        SignInActivity signIn = Ui.launch();
        Ui.signIn(signIn, username, "secret1");
        Backend.waitFor(() -> signIn.getSupportFragmentManager().findFragmentByTag("GdprFragment") != null);
        return signIn;
    }

    @Test
    public void acceptTheTermsThenJoinAnOrganization() throws Exception {
        String username = Backend.register("secret1");
        SignInActivity signIn = signInToTheTerms(username);
        CheckBox terms = signIn.findViewById(R.id.chk_terms_and_privacy);
        // The checkbox text carries its links as URLSpans, checked in order: terms first, privacy
        // second. With fewer than two spans the array index throws.
        URLSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class);
        assertEquals("https://www.dorvovel.ch/terms/", links[0].getURL());
        assertEquals("https://www.dorvovel.ch/privacy/", links[1].getURL());
        assertFalse(signIn.findViewById(R.id.btn_confirm).isEnabled());
        Ui.tap(signIn, R.id.chk_age);
        // After ticking only the age box, confirm stays disabled, so it needs both boxes ticked.
        assertFalse(signIn.findViewById(R.id.btn_confirm).isEnabled());
        Ui.tap(signIn, R.id.chk_terms_and_privacy);
        Ui.tap(signIn, R.id.btn_confirm);
        Backend.waitFor(() -> signIn.getSupportFragmentManager().findFragmentByTag("JoinOrganizationsFragment") != null);

        // Acceptance is read from the server's copy of the user, not from the app.
        assertTrue(Backend.api().getUser().execute().body().getAcceptedTac());
    }

    @Test
    public void deleteTheAccountFromTheTerms() throws Exception {
        String username = Backend.register("secret1");
        SignInActivity signIn = signInToTheTerms(username);
        Ui.tap(signIn, R.id.btn_delete_account);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button confirms the deletion. The deletion runs asynchronously, so the test
        // waits for the SIGN_OUT intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);

        assertEquals("ch.dorvovel.discharge.SIGN_OUT", shadowOf(signIn).getNextStartedActivity().getAction());
        // A password-grant token request with the deleted user's credentials gets HTTP 401, which
        // shows the account is gone from the server.
        assertEquals(401, Backend.api().token("YOUR_CLIENT_ID", "password", username, "secret1").execute().code());
    }
}
