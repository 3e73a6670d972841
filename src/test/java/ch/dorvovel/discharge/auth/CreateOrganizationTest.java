/*
 * Creates an organization through one form helper, create(), which is reached in two ways. A user
 * who has accepted the terms reaches it from the join step of sign-in; a signed-in user reaches it
 * from the sites drawer. Each path waits for the SITES intent, then checks App's current
 * organization and what the server stores. The third test holds the server's lock while the screen
 * turns, then checks that no dialog is left showing.
 */
package ch.dorvovel.discharge.auth;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.User;
import ch.dorvovel.discharge.ui.MainActivity;
import ch.dorvovel.discharge.ui.auth.CreateOrganizationActivity;
import ch.dorvovel.discharge.ui.auth.SignInActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateOrganizationTest {
    /** Fills the form, picking the country from the picker, and creates the organization. */
    static void create(Activity activity, String name) {
        Ui.type(activity, R.id.text_name, name);
        Ui.type(activity, R.id.text_email, "office@example.org");
        // A raw ACTION_UP touch at (1,1) is sent to the country field instead of a click. The same
        // timestamp serves as both down time and event time. The following idle lets the picker
        // dialog appear.
        long now = SystemClock.uptimeMillis();
        activity.findViewById(R.id.text_country).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The country is looked up by its label, so the test does not depend on the list's order;
        // a missing label gives index -1. The server later stores this choice as CH.
        picker.clickOnItem(Arrays.asList(picker.getItems()).indexOf("Switzerland"));
        Ui.tap(activity, R.id.button_create_organization);
    }

    @Test
    public void createAnOrganizationFromTheSignInSteps() throws Exception {
        String username = Ui.accountWithTerms();
        SignInActivity signIn = Ui.launch();
        Ui.signIn(signIn, username, "secret1");
        // The join fragment appears only after the sign-in answer arrives, so the test waits for
        // it before tapping create-new.
        Backend.waitFor(() -> signIn.getSupportFragmentManager().findFragmentByTag("JoinOrganizationsFragment") != null);
        Ui.tap(signIn, R.id.btn_create_new);
        create(signIn, "Lake Office " + username);
        Backend.waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);

        assertEquals("ch.dorvovel.discharge.SITES", shadowOf(signIn).getNextStartedActivity().getAction());
        assertEquals("Lake Office " + username, App.getCurrentOrganization().getName());
        // The country is read back from the server's copy of the user, not from the app's memory.
        assertEquals("CH", Backend.api().getUser().execute().body().findOrganization(App.getCurrentOrganization().getId()).getCountry());
    }

    @Test
    public void createAnOrganizationFromTheDrawer() throws Exception {
        User user = Backend.signedInUser();
        Ui.wifi();
        MainActivity main = Ui.sites();
        Ui.openDrawerHeader(main);
        Ui.tap(main, main.getString(R.string.action_create_organization));
        CreateOrganizationActivity screen = Ui.start(CreateOrganizationActivity.class, shadowOf(main).getNextStartedActivity());
        create(screen, "Delta Office " + user.getUsername());
        Backend.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals("ch.dorvovel.discharge.SITES", shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals("Delta Office " + user.getUsername(), App.getCurrentOrganization().getName());
        // Expecting two organizations shows that the new one is added to the drawer user's
        // existing organization instead of replacing it.
        assertEquals(2, Backend.api().getUser().execute().body().getOrganizations().length);
    }

    @Test
    public void turningTheScreenWhileTheOrganizationIsMadeClosesItsDialog() throws Exception {
        String username = Ui.accountWithTerms();
        SignInActivity signIn = Ui.launch();
        Ui.signIn(signIn, username, "secret1");
        Backend.waitFor(() -> signIn.getSupportFragmentManager().findFragmentByTag("JoinOrganizationsFragment") != null);
        Ui.tap(signIn, R.id.btn_create_new);
        // Only after this block does the server answer, so the creation's dialog belongs to the
        // activity instance that recreate destroys.
        synchronized (Backend.server()) {
            // The server answers only after the screen has turned.
            create(signIn, "Pond Office " + username);
            signIn.recreate();
        }
        // After settling, the latest dialog must be hidden, so no dialog is left over from the
        // destroyed screen.
        Ui.settle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
