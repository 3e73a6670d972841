/*
 * Hosts the sign in and sign out steps. When created for a sign out, it clears the session,
 * revoking the token first if there is a user and a network; in the other cases, or after the
 * revocation finishes, a message goes to the handler built in the constructor. RefreshUserCallback
 * takes a refreshed user, keeps the stored tokens and the current organization while it is still
 * valid, and then either shows a remaining step fragment with the header shrunk or opens the sites
 * screen in a new task. A back press on the organization joining step asks for confirmation and
 * offers sign out instead.
 */
package ch.dorvovel.discharge.ui.auth;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.Organization;
import ch.dorvovel.discharge.model.User;
import ch.dorvovel.discharge.network.ApiClient;
import ch.dorvovel.discharge.ui.sites.SitesFragment;
import ch.dorvovel.discharge.util.NetworkUtil;

import com.birbit.android.jobqueue.TagConstraint;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen shown while signing in or out, hosting the fragments of the
 * remaining sign in steps.
 */
public class SignInActivity extends AppCompatActivity {
    @BindView(R.id.layout_main)
    ViewGroup layoutMain;

    @BindView(R.id.view_header)
    FrameLayout header;

    @BindView(R.id.layout_title)
    LinearLayout title;

    @BindView(R.id.text_sign_in_trying)
    TextView textSignInTrying;

    @BindDimen(R.dimen.sign_in_header_hight)
    int signInHeaderHeight;

    /**
     * Built in the constructor, before onCreate, around a callback bound to this activity.
     * Messages reach it through dispatchMessage, which runs it at once on the calling thread
     * instead of queueing it.
     */
    private Handler handler;

    /**
     * Set in onCreate and used by RefreshUserCallback to swap step fragments.
     */
    FragmentManager fragmentManager;

    public SignInActivity() {
        handler = new Handler(new AccountRefreshHandler(this));
    }

    /**
     * Applies one animation frame: the animator yields whole pixel heights, which are written into
     * the header's layout params, and setLayoutParams requests a new layout so the change shows.
     */
    private void updateHeaderHeight(ValueAnimator animator) {
        int animatedValue = (Integer) animator.getAnimatedValue();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) header.getLayoutParams();
        layoutParams.height = animatedValue;
        header.setLayoutParams(layoutParams);
    }

    @Override
    public void onBackPressed() {
        List<Fragment> activeFragments = getSupportFragmentManager().getFragments();
        // The last entry of the manager's fragment list is taken as the visible step; an empty
        // list falls through to the default back handling.
        if (activeFragments.size() > 0 && activeFragments.get(activeFragments.size() - 1) instanceof JoinOrganizationsFragment) {
            // The negative button has no listener, so it only closes the dialog and the user stays
            // on the join step.
            new AlertDialog.Builder(this).setMessage(R.string.msg_join_organizations_warning)
                    .setPositiveButton(R.string.action_sign_out, (di, i) -> signOut(di, i))
                    .setNegativeButton(R.string.join_organizations_action, null)
                    .create().show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Starts the sign out flow in a new task.
     *
     * @param dialog the dialog using this callback listener
     * @param which  the button that has been clicked
     */
    private void signOut(DialogInterface dialog, int which) {
        // Clearing the task leaves no screen of the current task behind the sign out flow.
        startActivity(new Intent("ch.dorvovel.discharge.SIGN_OUT")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Cancels the pending network jobs and forgets the current user and organization.
     */
    private static void clearSession() {
        // Passing null cancels without a completion callback. Site sync jobs are cancelled by
        // their tag, then every job tagged NET, and only then are the user and organization
        // dropped.
        App.getNetworkJobManager().cancelJobsInBackground(null, TagConstraint.ALL, "SyncSitesJob");
        App.getNetworkJobManager().cancelJobsInBackground(null, TagConstraint.ANY, "NET");
        App.setCurrentUser(null);
        App.setCurrentOrganization(null);
    }

    /**
     * Shrinks the header to the sign in height, as when a sign in step is shown.
     */
    void finishAndAnimate() {
        // Runs from the header's current height to the bound dimension over 500 ms; for example,
        // 600 px shrinks toward 200 px, one updateHeaderHeight call per frame.
        ValueAnimator anim = ObjectAnimator.ofInt(header.getHeight(), signInHeaderHeight);
        anim.addUpdateListener(valueAnimator -> updateHeaderHeight(valueAnimator));
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Opens the account details with the stored session, as when the account cannot be refreshed.
     */
    void gotoAccountDetails() {
        startActivity(new Intent(this, AccountDetailsActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    private void dispatchHandlerMessage() {
        // The message is empty, so the handler cannot tell this caller apart from the sign out
        // callbacks.
        handler.dispatchMessage(new Message());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_in);
        ButterKnife.bind(this);

        fragmentManager = getSupportFragmentManager();

        // Only the sign out action changes the status text and clears the session; any other
        // action goes straight to the delayed dispatch below.
        if ("ch.dorvovel.discharge.SIGN_OUT".equals(getIntent().getAction())) {
            textSignInTrying.setText(R.string.sign_in_signing_out);

            // Revocation needs both a stored user and at least a mobile data connection. The
            // return skips the delayed dispatch, because SignOutCallback dispatches after
            // clearing.
            if (App.getCurrentUser() != null && NetworkUtil.getConnectionType(this) >= NetworkUtil.MOBILE_DATA_CONNECTION) {
                Call<Void> request = ApiClient.getInstance().getApiService()
                        .revokeToken("YOUR_CLIENT_ID", App.getCurrentUser().getToken());
                request.enqueue(new SignOutCallback());
                return;
            } else {
                // Without a user or a network, the session is cleared locally and no token is
                // revoked.
                clearSession();
            }
        }

        // Posting through a view runs the dispatch on the main thread 500 ms later.
        layoutMain.postDelayed(() -> dispatchHandlerMessage(), 500);
    }

    /**
     * Clears the session once the token revocation has completed or failed.
     */
    final class SignOutCallback implements Callback<Void> {
        private SignInActivity activity;

        private SignOutCallback() {
            this.activity = SignInActivity.this;
        }

        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            // Both outcomes clear the session, so a failed revocation still signs the user out
            // locally.
            clearSession();
            activity.handler.dispatchMessage(new Message());
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            clearSession();
            activity.handler.dispatchMessage(new Message());
        }
    }

    /**
     * Handles the refreshed user account and continues to the sites or to the
     * remaining sign in step.
     */
    final class RefreshUserCallback implements Callback<User> {
        private SignInActivity activity;

        RefreshUserCallback() {
            this.activity = SignInActivity.this;
        }

        @Override
        public void onResponse(Call<User> call, Response<User> response) {
            User user = response.body();
            if (response.isSuccessful() && user != null) {
                // The refreshed user gets its tokens from the stored user, which must still be set
                // when the response arrives.
                user.setToken(App.getCurrentUser().getToken());
                user.setRefreshToken(App.getCurrentUser().getRefreshToken());

                App.setCurrentUser(user);

                // Missing consent or legal age takes precedence; the return skips opening the
                // sites screen.
                if (!user.getAcceptedTac() || !user.getLegalAge()) {
                    activity.fragmentManager.beginTransaction()
                            .replace(R.id.fragment_container, new GdprFragment(), "GdprFragment")
                            .addToBackStack("GdprFragment")
                            .commit();

                    ValueAnimator anim = ObjectAnimator.ofInt(activity.header.getHeight(), activity.signInHeaderHeight);
                    anim.addUpdateListener(valueAnimator -> updateHeaderHeight(valueAnimator));
                    anim.setDuration(500);
                    anim.start();
                    return;
                } else {
                    // Keep the current organization if the user still belongs to it
                    Organization organization = App.getCurrentOrganization() != null
                            ? user.findOrganization(App.getCurrentOrganization().getId()) : null;
                    if (App.getCurrentOrganization() != null && organization != null) {
                        App.setCurrentOrganization(organization);
                    } else {
                        if (user.getOrganizations().length <= 0) {
                            // Unlike the consent step, this replacement adds no back stack entry.
                            activity.fragmentManager.beginTransaction()
                                    .replace(R.id.fragment_container, new JoinOrganizationsFragment(), "JoinOrganizationsFragment")
                                    .commit();

                            ValueAnimator anim = ObjectAnimator.ofInt(activity.header.getHeight(), activity.signInHeaderHeight);
                            anim.addUpdateListener(valueAnimator -> updateHeaderHeight(valueAnimator));
                            anim.setDuration(500);
                            anim.start();
                            return;
                        } else {
                            App.setCurrentOrganization(user.getOrganizations()[0]);
                        }
                    }
                }
            } else {
                // A failed refresh only shows a message; the flow continues to the sites screen
                // with the stored session.
                Toast.makeText(activity.getApplicationContext(), R.string.msg_sign_in_account_refresh_failed, Toast.LENGTH_LONG).show();
            }

            // Reached after a kept or newly chosen organization and after a failed response. The
            // sync flag is set before the sites screen starts.
            SitesFragment.needsSync = true;
            activity.startActivity(new Intent("ch.dorvovel.discharge.SITES")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }

        @Override
        public void onFailure(Call<User> call, Throwable t) {
            // A transport failure is handled like a failed response: message, sync flag, sites
            // screen.
            Toast.makeText(activity.getApplicationContext(), R.string.msg_sign_in_account_refresh_failed, Toast.LENGTH_LONG).show();
            SitesFragment.needsSync = true;
            activity.startActivity(new Intent("ch.dorvovel.discharge.SITES")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }
}
