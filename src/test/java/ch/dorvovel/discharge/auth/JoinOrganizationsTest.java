/*
 * Drives the list of organizations that a user with accepted terms sees after signing in. The
 * first test searches for an organization and joins it. The other two hold back the server's
 * answer to a list request by holding the server's lock; meanwhile the user leaves the list, comes
 * back, turns the screen or taps buttons. list() gives the list's adapter, or null while the
 * recycler view is absent.
 */
package ch.dorvovel.discharge.auth;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.Organization;
import ch.dorvovel.discharge.ui.auth.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JoinOrganizationsTest {
    private static RecyclerView.Adapter<?> list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The result is null while the recycler view is absent, and it can also be null while the
        // view has no adapter. Waiting for a non-null result therefore means the list is ready.
        return list == null ? null : list.getAdapter();
    }

    @Test
    public void findAndJoinAPublicOrganization() throws Exception {
        // A second signed-in user provides an existing organization, whose name the new user then
        // searches for.
        Organization office = Backend.signedInUser().getOrganizations()[0];
        String username = Ui.accountWithTerms();
        SignInActivity signIn = Ui.launch();
        Ui.signIn(signIn, username, "secret1");
        // The wait checks both the view and its adapter, since the view can exist before it has an
        // adapter.
        Backend.waitFor(() -> signIn.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) signIn.findViewById(R.id.recycler_view)).getAdapter() != null);
        RecyclerView list = signIn.findViewById(R.id.recycler_view);

        Ui.tap(signIn, R.id.img_find);
        Ui.type(signIn, R.id.txt_search, office.getName());
        // Tasks falling due within 500 ms of typing run here. The filter must then leave exactly
        // one match.
        shadowOf(Looper.getMainLooper()).idleFor(500, MILLISECONDS);
        assertEquals(1, list.getAdapter().getItemCount());
        // Clicking the first row selects that organization, and the join button then joins it.
        list.getChildAt(0).performClick();
        Ui.tap(signIn, R.id.btn_join);
        Backend.waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);

        assertEquals("ch.dorvovel.discharge.SITES", shadowOf(signIn).getNextStartedActivity().getAction());
        assertEquals(office.getId(), App.getCurrentOrganization().getId());
        assertNotNull(Backend.api().getUser().execute().body().findOrganization(office.getId()));
    }

    @Test
    public void leavingTheListBeforeItLoadsAndComingBackShowsEachOrganizationOnce() throws Exception {
        String username = Ui.accountWithTerms();
        SignInActivity signIn = Ui.launch();
        Ui.signIn(signIn, username, "secret1");
        Backend.waitFor(() -> list(signIn) != null);
        // The count from the first load is the reference for the reload later on.
        int count = list(signIn).getItemCount();
        Ui.tap(signIn, R.id.btn_create_new);
        synchronized (Backend.server()) {
            // Back asks for the list again; the server answers once the form is open again.
            signIn.onBackPressed();
            Ui.tap(signIn, R.id.btn_create_new);
        }
        Ui.settle();
        signIn.onBackPressed();
        Backend.waitFor(() -> list(signIn) != null);

        // An equal count shows that the repeated list request did not add duplicates.
        assertEquals(count, list(signIn).getItemCount());
    }

    @Test
    public void searchingOrSelectingAllBeforeTheListLoads() throws Exception {
        String username = Ui.accountWithTerms();
        ActivityController<SignInActivity> screen = Ui.launcher();
        Ui.signIn(screen.get(), username, "secret1");
        Backend.waitFor(() -> list(screen.get()) != null);
        synchronized (Backend.server()) {
            // The turned screen asks for the list again; the server answers at the end of this block.
            screen.recreate();
            // With the list request still unanswered, select-all and search must not fail, and
            // join must stay disabled because nothing is selected.
            Ui.tap(screen.get(), R.id.img_select_all);
            Ui.tap(screen.get(), R.id.img_find);
            Ui.type(screen.get(), R.id.txt_search, "Office");
            assertFalse(screen.get().findViewById(R.id.btn_join).isEnabled());
        }
        // Once the lock is released, the turned screen's list must still load.
        Backend.waitFor(() -> list(screen.get()) != null);
    }
}
