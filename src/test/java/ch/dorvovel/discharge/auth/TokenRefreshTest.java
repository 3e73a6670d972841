/*
 * Checks how the app handles a refused access token: it gets a new pair of tokens with the refresh
 * token, stores them and repeats the refused call. The tests empty the server's token maps by
 * reflection to imitate an expiry. refreshed compares App's current user with the copy kept as
 * JSON in the settings. pullSites starts a sync as a pull-down does and waits for it to end. The
 * second test swaps in a map that refuses every refresh and counts the attempts.
 */
package ch.dorvovel.discharge.auth;

import android.support.v4.widget.SwipeRefreshLayout;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.Screens;
import ch.dorvovel.discharge.model.User;
import ch.dorvovel.discharge.ui.MainActivity;
import ch.dorvovel.discharge.ui.sites.SitesFragment;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.DischargeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TokenRefreshTest {
    /** The server's map of the given tokens, which a test empties as an expiry would. */
    @SuppressWarnings("unchecked")
    private static Map<String, Long> tokens(String name) throws Exception {
        Field field = DischargeServer.class.getDeclaredField(name);
        field.setAccessible(true);
        // Returns the server's own map, so clearing it changes which tokens the server accepts.
        return (Map<String, Long>) field.get(Backend.server());
    }

    /** Checks that the current and the stored user hold tokens other than the given ones. */
    private static void refreshed(String token, String refreshToken) {
        User user = App.getCurrentUser();
        // The stored user is the JSON under "currentUser", so equal tokens show that the new pair
        // was saved as well.
        User stored = new Gson().fromJson(App.getSettings().getString("currentUser", null), User.class);
        assertNotEquals(token, user.getToken());
        assertNotEquals(refreshToken, user.getRefreshToken());
        assertEquals(user.getToken(), stored.getToken());
        assertEquals(user.getRefreshToken(), stored.getRefreshToken());
    }

    /** Pulls the sites list down, and waits for its sync to end. */
    private static void pullSites(MainActivity main) throws Exception {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        // The listener is called directly through the private mListener field, since no drag
        // gesture is sent; isRefreshing turns false once the sync has ended.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Backend.waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedAndTheCallRepeated() throws Exception {
        User first = Backend.signedInUser();
        String token = first.getToken();
        String refreshToken = first.getRefreshToken();
        SitesFragment.needsSync = false;
        Ui.wifi();
        MainActivity main = Ui.sites();
        // The map is cleared after the screen has started, so the next call, made when the header
        // opens, is refused and must be refreshed.
        tokens("accessTokens").clear();
        Ui.openDrawerHeader(main);
        // Compared by identity, since the refresh puts a new User object in place.
        Backend.waitFor(() -> App.getCurrentUser() != first);
        refreshed(token, refreshToken);

        token = App.getCurrentUser().getToken();
        refreshToken = App.getCurrentUser().getRefreshToken();
        tokens("accessTokens").clear();
        pullSites(main);
        // No sync-failed message means the repeated call succeeded.
        assertFalse(Screens.texts(main).contains(main.getString(R.string.msg_sites_sync_failed)));
        refreshed(token, refreshToken);
    }

    @Test
    public void aRefusedRefreshIsTriedOnceAndTheCallFails() throws Exception {
        String token = Backend.signedInUser().getToken();
        SitesFragment.needsSync = false;
        AtomicInteger refreshes = new AtomicInteger();
        Field field = DischargeServer.class.getDeclaredField("refreshTokens");
        field.setAccessible(true);
        Map<String, Long> kept = tokens("refreshTokens");
        // The copy keeps the real refresh tokens, but its remove counts each call and returns
        // null, as for an unknown token.
        field.set(Backend.server(), new HashMap<String, Long>(kept) {
            @Override
            public Long remove(Object key) {
                refreshes.incrementAndGet();
                return null;
            }
        });
        try {
            tokens("accessTokens").clear();
            Ui.wifi();
            MainActivity main = Ui.sites();
            pullSites(main);
            assertTrue(Screens.texts(main).contains(main.getString(R.string.msg_sites_sync_failed)));
        } finally {
            // Puts the original map back even when an assertion above fails.
            field.set(Backend.server(), kept);
        }
        // Exactly one refresh attempt was made, and the old access token is still in place.
        assertEquals(1, refreshes.get());
        assertEquals(token, App.getCurrentUser().getToken());
    }
}
