package ch.dorvovel.discharge.auth;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.Backend;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.User;
import ch.dorvovel.discharge.ui.MainActivity;
import ch.dorvovel.discharge.ui.auth.AccountDetailsActivity;

import com.desmond.squarecamera.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountDetailsTest {
    private static User stored() {
        try {
            return Backend.api().getUser().execute().body();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void editTheNameAndTakeAProfilePicture() throws Exception {
        Backend.signedInUser();
        Ui.wifi();
        shadowOf((Application) App.getAppContext()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Ui.sites();
        Ui.openDrawerHeader(main);
        Ui.tap(main, main.getString(R.string.action_my_profile));
        AccountDetailsActivity account = Ui.start(AccountDetailsActivity.class, shadowOf(main).getNextStartedActivity());

        Ui.tap(account, R.id.fab_action);
        assertTrue(account.findViewById(R.id.text_first_name).isEnabled());
        Ui.tap(account, R.id.image_camera);
        Intent takePicture = shadowOf(account).getNextStartedActivityForResult().intent;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, takePicture).setup().get();
        shadowOf(account).receiveResult(takePicture, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        Ui.type(account, R.id.text_first_name, "Grace");
        Ui.tap(account, R.id.fab_action);
        Backend.waitFor(() -> "Grace".equals(stored().getFirstName()) && App.getCurrentUser().getImage() != null);

        assertEquals(stored().getImage(), App.getCurrentUser().getImage());
        assertEquals("Grace", App.getCurrentUser().getFirstName());
    }
}
