package ch.dorvovel.discharge.auth;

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
import org.robolectric.annotation.GraphicsMode;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JoinOrganizationsTest {
    @Test
    public void findAndJoinAPublicOrganization() throws Exception {
        Organization office = Backend.signedInUser().getOrganizations()[0];
        String username = Ui.accountWithTerms();
        SignInActivity signIn = Ui.launch();
        Ui.signIn(signIn, username, "secret1");
        Backend.waitFor(() -> signIn.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) signIn.findViewById(R.id.recycler_view)).getAdapter() != null);
        RecyclerView list = signIn.findViewById(R.id.recycler_view);

        Ui.tap(signIn, R.id.img_find);
        Ui.type(signIn, R.id.txt_search, office.getName());
        shadowOf(Looper.getMainLooper()).idleFor(500, MILLISECONDS);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        Ui.tap(signIn, R.id.btn_join);
        Backend.waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);

        assertEquals("ch.dorvovel.discharge.SITES", shadowOf(signIn).getNextStartedActivity().getAction());
        assertEquals(office.getId(), App.getCurrentOrganization().getId());
        assertNotNull(Backend.api().getUser().execute().body().findOrganization(office.getId()));
    }
}
