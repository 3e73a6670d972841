/*
 * Handler callback the sign-in activity uses when a message arrives, to decide whether to refresh
 * a stored session over the network or to show the sign-in form.
 */
package ch.dorvovel.discharge.ui.auth;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.network.ApiClient;
import ch.dorvovel.discharge.util.NetworkUtil;

final class AccountRefreshHandler implements Handler.Callback {
    private SignInActivity activity;

    AccountRefreshHandler(SignInActivity activity) {
        this.activity = activity;
    }

    // Refreshes the signed-in user, or shows the sign-in form when nobody is signed in.
    @Override
    public boolean handleMessage(Message msg) {
        if (App.getCurrentUser() != null && App.getCurrentOrganization() != null) {
            // Connection types at or above the mobile-data constant count as online; below it the
            // user is warned and taken straight to account details without a refresh.
            if (NetworkUtil.getConnectionType(activity) >= NetworkUtil.MOBILE_DATA_CONNECTION) {
                ApiClient
                        .getInstance()
                        .getApiService()
                        .getUser()
                        .enqueue(activity.new RefreshUserCallback());
            } else {
                Toast.makeText(
                        activity.getApplicationContext(),
                        R.string.msg_sign_in_account_refresh_failed,
                        Toast.LENGTH_LONG)
                        .show();

                activity.gotoAccountDetails();
            }
        } else {
            // The tag check stops repeated messages from stacking another sign-in fragment, and
            // commitAllowingStateLoss lets the replace run even after the activity has saved its
            // state.
            if (activity.fragmentManager.findFragmentByTag("SignInFragment") == null) {
                activity.fragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, new SignInFragment(), "SignInFragment")
                        .commitAllowingStateLoss();

                activity.finishAndAnimate();
            }
        }

        // Returning true marks every message as handled by this callback.
        return true;
    }
}
