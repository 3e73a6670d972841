/*
 * Checks how NetworkUtil picks a message for a failed call. A JSON error from the server gives the
 * server's own text. A 404 whose body is HTML falls back to the string resource whose name is
 * passed in; with the name msg_none it gives the unknown-error text. A 502 gives the server-error
 * text even when its body is JSON. An IOException maps to the server-error text, and any other
 * exception maps to the unknown-error text.
 */
package ch.dorvovel.discharge.auth;

import android.content.Context;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.util.NetworkUtil;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;

/** The texts the screens show for a failed call: the server's own message, else the app's. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkUtilTest {
    @Test
    public void errorMessagesComeFromTheServersBodyOrTheAppsTexts() throws Exception {
        Context context = App.getAppContext();
        Backend.server();
        // An invalid bearer token makes the real test server refuse the call, so its JSON error
        // message is returned as is.
        Response<?> refused = Backend.api().getUser("Bearer no-such-token").execute();
        assertEquals("Authentication credentials were not provided or are invalid.",
                NetworkUtil.getResponseErrorMessage(context, refused, "msg_sign_in_error"));

        // Response.error builds a failed response locally, so these cases need no server.
        Response<?> page = Response.error(404, ResponseBody.create(MediaType.parse("text/html"), "<html>Not here</html>"));
        assertEquals(context.getString(R.string.msg_sign_in_error), NetworkUtil.getResponseErrorMessage(context, page, "msg_sign_in_error"));
        assertEquals(context.getString(R.string.msg_network_unknown_error), NetworkUtil.getResponseErrorMessage(context, page, "msg_none"));
        Response<?> gateway = Response.error(502, ResponseBody.create(MediaType.parse("application/json"), "{\"message\":\"Down\"}"));
        assertEquals(context.getString(R.string.msg_network_server_error), NetworkUtil.getResponseErrorMessage(context, gateway, "msg_sign_in_error"));

        assertEquals(context.getString(R.string.msg_network_server_error), NetworkUtil.getErrorMessage(context, new IOException("refused")));
        assertEquals(context.getString(R.string.msg_network_unknown_error), NetworkUtil.getErrorMessage(context, new IllegalStateException()));
    }
}
