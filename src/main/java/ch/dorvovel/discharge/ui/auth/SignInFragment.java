/*
 * Sign-in screen: it validates a username or e-mail and a password, asks the API for an OAuth
 * token with the password grant, then loads the user with that token. TokenCallback and
 * UserCallback run in sequence and share the access and refresh tokens, the call fields and one
 * progress dialog held on the fragment. Depending on the loaded user it starts the sites activity,
 * JoinOrganizationsFragment or GdprFragment, and it also links to registration and password
 * recovery. Pending calls are cancelled and bindings released when the view is destroyed.
 */
package ch.dorvovel.discharge.ui.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.User;
import ch.dorvovel.discharge.network.ApiClient;
import ch.dorvovel.discharge.network.response.OauthErrorResponse;
import ch.dorvovel.discharge.network.response.TokenResponse;
import ch.dorvovel.discharge.ui.helpers.Notifier;
import ch.dorvovel.discharge.ui.sites.SitesFragment;
import ch.dorvovel.discharge.util.NetworkUtil;

import java.io.IOException;
import java.lang.annotation.Annotation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInFragment extends android.support.v4.app.Fragment {
    @BindView(R.id.button_sign_in)
    Button buttonSignIn;
    @BindView(R.id.text_password)
    EditText textPassword;
    @BindView(R.id.text_username_or_email)
    EditText textUsernameOrEmail;
    @BindView(R.id.layout_password)
    TextInputLayout layoutPassword;
    @BindView(R.id.layout_username_or_email)
    TextInputLayout layoutUsernameOrEmail;

    /**
     * Set from a successful token response and copied onto the loaded user by UserCallback.
     */
    private String accessToken;
    /**
     * Kept so onDestroyView can cancel an in-flight token or user request.
     */
    private Call<TokenResponse> tokenCall;
    private String refreshToken;
    private Call<User> userCall;

    private Unbinder unbinder;
    /**
     * Created anew on each sign-in attempt that passes validation; dismissed by the callbacks or
     * in onDestroyView.
     */
    private ProgressDialog progressDialog;

    // Inflates the sign-in layout and binds its views.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        // The Unbinder is kept for onDestroyView, and its unbind throws if it is called a second
        // time.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    /**
     * Hides the soft keyboard using the clicked view's window token, then swaps in
     * ForgotPasswordFragment on the back stack so Back returns here.
     */
    @OnClick
    public void forgotPassword(View view) {
        ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, new ForgotPasswordFragment(), "ForgotPasswordFragment")
                .addToBackStack("ForgotPasswordFragment")
                .commit();
    }

    // Cancels pending requests, closes the progress dialog and releases the view bindings.
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelled calls are detected through isCanceled() in the callbacks, which then skip
        // showing errors on a view that is going away.
        if (tokenCall != null) {
            tokenCall.cancel();
        }

        if (userCall != null) {
            userCall.cancel();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Unbinding nulls the bound view fields and detaches their listeners, so nothing may touch
        // buttonSignIn or the text fields after this.
        unbinder.unbind();
    }

    /**
     * Same pattern as forgotPassword: hide the keyboard, then show RegisterFragment on the back
     * stack.
     */
    @OnClick
    public void register(View view) {
        ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, new RegisterFragment(), "RegisterFragment")
                .addToBackStack("RegisterFragment")
                .commit();
    }

    @OnClick
    public void signIn(View view) {
        // Both errors are cleared first so the isErrorEnabled checks below reflect only the
        // current text; the username field is checked first, so its error wins the focus.
        layoutUsernameOrEmail.setError(null);
        layoutUsernameOrEmail.setErrorEnabled(false);
        layoutPassword.setError(null);
        layoutPassword.setErrorEnabled(false);

        validateUsernameOrEmail();
        validatePassword();

        if (layoutUsernameOrEmail.isErrorEnabled()) {
            textUsernameOrEmail.requestFocus();
            return;
        } else if (layoutPassword.isErrorEnabled()) {
            textPassword.requestFocus();
            return;
        }

        ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Connection types below the mobile-data constant are treated as offline, so no dialog or
        // request is started.
        if (NetworkUtil.getConnectionType(getContext()) < NetworkUtil.MOBILE_DATA_CONNECTION) {
            Notifier.showInfo(getView(), R.string.msg_sign_in_no_network);
            return;
        }

        String username = textUsernameOrEmail.getText().toString();
        String password = textPassword.getText().toString();

        // The dialog stays up across both requests; it is dismissed only when the user request
        // ends, an error path is reached or the view goes away.
        progressDialog = ProgressDialog.show(getContext(), null, getString(R.string.sign_in_progress), true);
        // The token endpoint gets a client id, the "password" grant type and the typed
        // credentials; the call is stored so it can be cancelled.
        tokenCall = ApiClient.getInstance().getApiService()
                .token("YOUR_CLIENT_ID", "password", username, password);

        tokenCall.enqueue(new TokenCallback());
    }

    /**
     * A null event comes from an IME action button, so that case and the key-up half of a hardware
     * Enter press each click the sign-in button once, while ACTION_DOWN is skipped to avoid a
     * second submit. Always returns true, so the editor action is consumed.
     */
    @OnEditorAction
    public boolean signIn(KeyEvent event) {
        if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
            buttonSignIn.callOnClick();
        }

        return true;
    }

    @OnTextChanged
    public void validatePassword() {
        // Only the length counts: "abc12" (5 characters) sets the error, while "abc123" (6) clears
        // it.
        if (textPassword.getText().toString().length() < 6) {
            layoutPassword.setError(getActivity().getString(R.string.sign_in_password_error));
            layoutPassword.setErrorEnabled(true);
        } else {
            layoutPassword.setError(null);
            layoutPassword.setErrorEnabled(false);
        }
    }

    @OnEditorAction
    public boolean validateUsernameOrEmail() {
        String value = textUsernameOrEmail.getText().toString();
        // && binds tighter than ||, so the error is set when the text is empty or matches neither
        // the e-mail pattern nor the 3–30 character username pattern; for example "anna_b" passes
        // as a username, while "ab" fails both.
        if (value.isEmpty() || !value.matches("^[\\p{L}\\p{N}\\._%+-]+@[\\p{L}\\p{N}\\.\\-]+\\.[\\p{L}]{2,}$")
                && !value.matches("^[a-zA-Z0-9._-]{3,30}$")) {
            layoutUsernameOrEmail.setError(getActivity().getString(R.string.sign_in_username_or_email_error));
            layoutUsernameOrEmail.setErrorEnabled(true);
            textUsernameOrEmail.requestFocus();
        } else {
            layoutUsernameOrEmail.setError(null);
            layoutUsernameOrEmail.setErrorEnabled(false);
        }
        // Always false, so when it runs as an editor action the event is not consumed and default
        // handling continues.
        return false;
    }

    /**
     * Handles the token request; success chains straight into the user request without closing the
     * progress dialog.
     */
    final class TokenCallback implements Callback<TokenResponse> {

        private SignInFragment fragment;

        private TokenCallback() {
            fragment = SignInFragment.this;
        }

        @Override
        public void onFailure(Call<TokenResponse> call, Throwable t) {
            // A cancelled call means the view is being destroyed, so nothing is shown.
            if (call.isCanceled()) {
                return;
            }

            progressDialog.dismiss();
            Notifier.showError(getView(), NetworkUtil.getErrorMessage(fragment.getContext(), t));
        }

        @Override
        public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
            if (call.isCanceled()) {
                progressDialog.dismiss();
                return;
            }

            if (response.isSuccessful() && response.body() != null) {
                accessToken = response.body().accessToken;
                refreshToken = response.body().refreshToken;

                // The access token is sent as a Bearer authorization value for this request only;
                // nothing is stored app-wide until the user arrives.
                userCall = ApiClient.getInstance().getApiService().getUser("Bearer " + accessToken);
                userCall.enqueue(new UserCallback());
            } else {
                progressDialog.dismiss();

                // A 401 carries an OAuth error body, which is converted with the Retrofit
                // instance's own converter: invalid_grant means wrong credentials, otherwise the
                // server's description is shown when present, else a generic message.
                if (response.code() == 401) {
                    OauthErrorResponse errorResponse;
                    try {
                        errorResponse = (OauthErrorResponse) ApiClient
                                .getInstance()
                                .getRetrofit()
                                .responseBodyConverter(OauthErrorResponse.class, new Annotation[0])
                                .convert(response.errorBody());
                    } catch (IOException e) {
                        // An unreadable error body falls back to the generic sign-in message.
                        Notifier.showInfo(getView(), R.string.msg_sign_in_error);
                        return;
                    }

                    if (android.support.util.DischargeUtils.objectsEqual(errorResponse.error, "invalid_grant")) {
                        Notifier.showInfo(getView(), R.string.msg_sign_in_wrong_credentials);
                    } else if (com.google.common.base.Strings.isNullOrEmpty(errorResponse.errorDescription)) {
                        Notifier.showInfo(getView(), R.string.msg_sign_in_error);
                    } else {
                        Notifier.showInfo(getView(), errorResponse.errorDescription);
                    }
                } else {
                    // Any other failure status gets a message built from the response, with the
                    // msg_sign_in_error name passed along.
                    Notifier.showError(getView(), NetworkUtil.getResponseErrorMessage(getContext(), response, "msg_sign_in_error"));
                }
            }
        }
    }

    /**
     * Finishes sign-in: stores the user with both tokens app-wide, then routes by terms
     * acceptance, legal age and organization membership.
     */
    final class UserCallback implements Callback<User> {

        private SignInFragment fragment;

        private UserCallback() {
            fragment = SignInFragment.this;
        }

        @Override
        public void onFailure(Call<User> call, Throwable t) {
            if (call.isCanceled()) {
                return;
            }

            progressDialog.dismiss();
            Notifier.showError(getView(), NetworkUtil.getErrorMessage(getContext(), t));
        }

        @Override
        public void onResponse(Call<User> call, Response<User> response) {
            // The dialog is closed before the cancel check, so every response path, a cancelled
            // one included, ends with it dismissed.
            progressDialog.dismiss();

            if (call.isCanceled()) {
                return;
            }

            User user = response.body();
            if (response.isSuccessful() && user != null) {
                user.setToken(accessToken);
                user.setRefreshToken(refreshToken);
                App.setCurrentUser(user);

                // Users missing terms acceptance or legal age go to GdprFragment; those with at
                // least one organization get the first one as current and start the sites
                // activity; those with none go to JoinOrganizationsFragment.
                if (user.getAcceptedTac() && user.getLegalAge()) {
                    if (user.getOrganizations().length > 0) {
                        App.setCurrentOrganization(user.getOrganizations()[0]);

                        // The sites fragment is flagged for a sync before its activity starts, and
                        // the NEW_TASK and CLEAR_TASK flags remove the sign-in task so Back cannot
                        // return here.
                        SitesFragment.needsSync = true;
                        startActivity(new Intent("ch.dorvovel.discharge.SITES")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

                        return;
                    }

                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, new JoinOrganizationsFragment(), "JoinOrganizationsFragment")
                            .addToBackStack("JoinOrganizationsFragment")
                            .commit();

                    return;
                }

                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, new GdprFragment(), "GdprFragment")
                        .addToBackStack("GdprFragment")
                        .commit();
            } else {
                Notifier.showError(getView(), NetworkUtil.getResponseErrorMessage(getContext(), response, "msg_sign_in_error"));
            }
        }
    }
}
