package ch.dorvovel.discharge;

import android.os.Looper;

import ch.dorvovel.discharge.model.Organization;
import ch.dorvovel.discharge.model.User;
import ch.dorvovel.discharge.network.ApiService;
import ch.dorvovel.discharge.network.ApiClient;
import ch.dorvovel.discharge.network.response.TokenResponse;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.DischargeServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the server replacement at the app's base URL, and accounts made on it. */
public final class Backend {
    private static DischargeServer server;
    private static final AtomicInteger counter = new AtomicInteger();

    private Backend() {
    }

    public static synchronized DischargeServer server() throws IOException {
        if (server == null) {
            URI base = URI.create(App.getAppContext().getString(R.string.api_base_url));
            server = new DischargeServer(base.getPort()).start();
        }
        return server;
    }

    /** Stops the server replacement, as if it were unreachable; the next server() starts a new one. */
    public static synchronized void stop() {
        server.stop();
        server = null;
    }

    /** Registers a new account with the given password; returns its user name. */
    public static String register(String password) throws IOException {
        server();
        String username = "user" + System.nanoTime() % 1000000 + counter.incrementAndGet();
        assertTrue(api().register(username, username + "@example.org", "Ann", "Example", password, password)
                .execute().isSuccessful());
        return username;
    }

    /**
     * A signed-in user who accepted the terms and owns one organization, stored as the current
     * session the way the sign-in screens store it.
     */
    public static User signedInUser() throws IOException {
        String username = register("secret1");
        TokenResponse token = api().token("YOUR_CLIENT_ID", "password", username, "secret1").execute().body();
        User user = api().getUser("Bearer " + token.accessToken).execute().body();
        user.setToken(token.accessToken);
        user.setRefreshToken(token.refreshToken);
        user.setAcceptedTac(true);
        user.setLegalAge(true);
        App.setCurrentUser(user);
        assertTrue(api().updateUser(user.getId(), user).execute().isSuccessful());
        Organization organization = api().createOrganization(
                new Organization("River Office " + username, "", "", "", "CH")).execute().body();
        user = api().getUser().execute().body();
        user.setToken(token.accessToken);
        user.setRefreshToken(token.refreshToken);
        App.setCurrentUser(user);
        App.setCurrentOrganization(user.findOrganization(organization.getId()));
        return user;
    }

    public static ApiService api() {
        return ApiClient.getInstance().getApiService();
    }

    /** Runs the main looper until the condition holds, while network calls answer. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
