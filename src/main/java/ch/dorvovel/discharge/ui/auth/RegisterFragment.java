/*
 * Collects the registration form, checks it locally, then runs a chain of three requests: create
 * the account, fetch tokens with the typed username and password, then fetch the user with the
 * access token. Each callback stores the next request in the shared call field and starts it from
 * its success path, so onDestroyView can cancel whichever one is pending. The progress dialog
 * stays up across the whole chain, and each path that ends it dismisses the dialog, except
 * cancelled calls, which return early. The tokens wait in fields between steps and are attached to
 * the fetched user before it becomes the current user. Failures after the account exists send the
 * user to the sign in screen in a fresh task.
 */
package ch.dorvovel.discharge.ui.auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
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
import ch.dorvovel.discharge.network.response.ErrorResponse;
import ch.dorvovel.discharge.network.response.TokenResponse;
import ch.dorvovel.discharge.ui.helpers.Notifier;
import ch.dorvovel.discharge.ui.sites.SitesFragment;
import ch.dorvovel.discharge.util.NetworkUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Provides methods for users to create a new account.
 * <p/>
 * After running through form validation, send the parameters to the
 * backend for user creation.
 */
public class RegisterFragment extends Fragment {
    /**
     * The error state of these layouts is the only record of local validation; createAccount reads
     * isErrorEnabled on them to decide whether to submit.
     */
    @BindView(R.id.layout_username)
    TextInputLayout layoutUsername;

    @BindView(R.id.layout_first_name)
    TextInputLayout layoutFirstName;

    @BindView(R.id.layout_last_name)
    TextInputLayout layoutLastName;

    @BindView(R.id.layout_email)
    TextInputLayout layoutEmail;

    @BindView(R.id.layout_password)
    TextInputLayout layoutPassword;

    /**
     * Read again at each step of the request chain, so the token request uses the text as it is
     * when the account response arrives.
     */
    @BindView(R.id.text_username)
    EditText textUsername;

    @BindView(R.id.text_first_name)
    EditText textFirstName;

    @BindView(R.id.text_last_name)
    EditText textLastName;

    @BindView(R.id.text_email)
    EditText textEmail;

    @BindView(R.id.text_password)
    EditText textPassword;

    @BindView(R.id.button_create_account)
    Button buttonCreateAccount;

    /**
     * Created only when a registration request is sent, so it is null if the form never got that
     * far; onDestroyView checks for that.
     */
    private ProgressDialog progressDialog;
    /**
     * Returned by bind in onCreateView and used once in onDestroyView; a second unbind throws.
     */
    private Unbinder unbinder;
    /**
     * The pending request of the chain, kept so it can be cancelled when the view goes away.
     */
    private Call<?> call;

    /**
     * Temporarily holds the access token. It is required later to fetch the
     * user information
     */
    private String accessToken;

    /**
     * Temporarily holds the refresh token until it is stored with the user
     */
    private String refreshToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        // Binding assigns every annotated field and attaches the click, editor and text listeners
        // to the inflated views.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling makes the callbacks' onFailure see isCanceled and return before they touch
        // views that are about to be unbound.
        if (call != null) {
            call.cancel();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // After this call every bound view field is null, including the ones the callbacks below
        // read, so the pending request is cancelled first.
        unbinder.unbind();
    }

    /**
     * All three local checks run before any decision, so every field error is shown at once rather
     * than only the first one.
     */
    @OnClick(R.id.button_create_account)
    public void createAccount(Button button) {
        ((InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(button.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Run through form validation and display errors
        validateUsername();
        validateEmail();
        validatePassword();

        // Focus goes to the first failing field in form order: username, then email, then
        // password. First and last name are not checked here and can only be flagged by the
        // server's response.
        if (layoutUsername.isErrorEnabled()) {
            textUsername.requestFocus();
        } else if (layoutEmail.isErrorEnabled()) {
            textEmail.requestFocus();
        } else if (layoutPassword.isErrorEnabled()) {
            textPassword.requestFocus();
        } else {
            // No form errors, so proceed
            if (NetworkUtil.getConnectionType(getContext()) < NetworkUtil.MOBILE_DATA_CONNECTION) {
                // A connection type below mobile data is treated as having no usable network, and
                // no request is sent.
                Notifier.showInfo(getView(), R.string.msg_register_no_network);
            } else {
                // The dialog is indeterminate and stays up until one of the callbacks dismisses
                // it, or the view goes away.
                progressDialog = ProgressDialog.show(getContext(), null, getString(R.string.register_progress), true);

                // The password text is passed twice, as the two password parameters; the server
                // reports errors for them under password1 and password2.
                Call<com.google.gson.JsonObject> request = ApiClient.getInstance().getApiService()
                        .register(textUsername.getText().toString(), textEmail.getText().toString(),
                                textFirstName.getText().toString(), textLastName.getText().toString(),
                                textPassword.getText().toString(), textPassword.getText().toString());
                // Stored before enqueueing so a view destroyed at any later point can cancel this
                // request.
                call = request;
                request.enqueue(new RegisterCallback());
            }
        }
    }

    /**
     * Submits when the keyboard action carries no key event, as with an editor action button, or
     * on key release, so one press does not submit twice. Returning false leaves the default
     * editor action to run as well.
     */
    @OnEditorAction(R.id.text_password)
    public boolean signInKeyboard(KeyEvent keyEvent) {
        if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_UP) {
            buttonCreateAccount.callOnClick();
        }
        return false;
    }

    /**
     * Also bound to the email field's editor action, where returning false lets the default action
     * continue.
     */
    @OnEditorAction(R.id.text_email)
    public boolean validateEmail() {
        String email = textEmail.getText().toString();
        if (!email.isEmpty() && !email.matches("^[\\p{L}\\p{N}._%+-]+@[\\p{L}\\p{N}.\\-]+\\.[\\p{L}]{2,}$")) {
            layoutEmail.setError(getActivity().getString(R.string.register_email_error));
            layoutEmail.setErrorEnabled(true);
        } else {
            layoutEmail.setError(null);
            layoutEmail.setErrorEnabled(false);
        }
        return false;
    }

    /**
     * Runs on every text change, so the error appears or clears while typing; an empty password
     * fails here too.
     */
    @OnTextChanged(R.id.text_password)
    public void validatePassword() {
        String password = textPassword.getText().toString();
        // Only the length is checked: "abcde" (5 characters) fails, "abcdef" (6) passes.
        if (password.length() < 6) {
            layoutPassword.setError(getActivity().getString(R.string.register_password_error));
            layoutPassword.setErrorEnabled(true);
        } else {
            layoutPassword.setError(null);
            layoutPassword.setErrorEnabled(false);
        }
    }

    @OnTextChanged(R.id.text_username)
    public void validateUsername() {
        String username = textUsername.getText().toString();
        // The length check comes first, so "ab" gets the length message even though its characters
        // are allowed.
        if (username.length() < 3 || username.length() > 30) {
            layoutUsername.setError(getActivity().getString(R.string.register_username_error_length));
            layoutUsername.setErrorEnabled(true);
        } else if (!username.matches("^[a-zA-Z0-9._-]*$")) {
            layoutUsername.setError(getActivity().getString(R.string.register_username_error_format));
            layoutUsername.setErrorEnabled(true);
        } else {
            layoutUsername.setError(null);
            layoutUsername.setErrorEnabled(false);
        }
    }

    /**
     * Acquires an access token after successfully creating the user.
     */
    final class RegisterCallback implements Callback<com.google.gson.JsonObject> {
        /**
         * Always the enclosing fragment; the field only spells out which instance the callback
         * updates.
         */
        private RegisterFragment fragment;

        private RegisterCallback() {
            this.fragment = RegisterFragment.this;
        }

        @Override
        public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {
            // Account creation succeeded, so tokens are requested with the password grant and the
            // same credentials; the dialog stays up for the next step.
            if (response.isSuccessful()) {
                Call<TokenResponse> request = ApiClient.getInstance().getApiService()
                        .token("YOUR_CLIENT_ID", "password", fragment.textUsername.getText().toString(),
                                fragment.textPassword.getText().toString());
                fragment.call = request;
                request.enqueue(new TokenCallback());
            } else {
                // Dismissed first because both error branches end the chain here.
                fragment.progressDialog.dismiss();
                ErrorResponse error = NetworkUtil.parseErrorResponse(response);
                // Each matched field shows only the first of its messages. Focus is requested for
                // every match in turn, so the last match wins: with both password and email
                // errors, focus ends on email, and a username error always takes focus.
                if (error != null && error.form_errors != null) {
                    // password2 is checked before password1, so when both are present the
                    // password1 message overwrites it.
                    if (error.form_errors.containsKey("password2")) {
                        fragment.layoutPassword.setError(error.form_errors.get("password2")[0]);
                        fragment.layoutPassword.setErrorEnabled(true);
                        fragment.textPassword.requestFocus();
                    }
                    if (error.form_errors.containsKey("password1")) {
                        fragment.layoutPassword.setError(error.form_errors.get("password1")[0]);
                        fragment.layoutPassword.setErrorEnabled(true);
                        fragment.textPassword.requestFocus();
                    }

                    if (error.form_errors.containsKey("last_name")) {
                        fragment.layoutLastName.setError(error.form_errors.get("last_name")[0]);
                        fragment.layoutLastName.setErrorEnabled(true);
                        fragment.textLastName.requestFocus();
                    }

                    if (error.form_errors.containsKey("first_name")) {
                        fragment.layoutFirstName.setError(error.form_errors.get("first_name")[0]);
                        fragment.layoutFirstName.setErrorEnabled(true);
                        fragment.textFirstName.requestFocus();
                    }

                    if (error.form_errors.containsKey("email")) {
                        fragment.layoutEmail.setError(error.form_errors.get("email")[0]);
                        fragment.layoutEmail.setErrorEnabled(true);
                        fragment.textEmail.requestFocus();
                    }

                    if (error.form_errors.containsKey("username")) {
                        fragment.layoutUsername.setError(error.form_errors.get("username")[0]);
                        fragment.layoutUsername.setErrorEnabled(true);
                        fragment.textUsername.requestFocus();
                    }
                } else {
                    // Without field errors a general message is shown, found from the response or
                    // from the named fallback string.
                    Notifier.showError(fragment.getView(),
                            NetworkUtil.getResponseErrorMessage(fragment.getContext(), response, "msg_register_error"));
                }
            }
        }

        @Override
        public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {
            // A cancelled call comes from onDestroyView, which has already dismissed the dialog
            // and is about to unbind the views.
            if (call.isCanceled()) {
                return;
            }

            fragment.progressDialog.dismiss();
            Notifier.showError(fragment.getView(), NetworkUtil.getErrorMessage(fragment.getContext(), t));
        }
    }

    /**
     * Acquires user information after successfully receiving an access token.
     */
    final class TokenCallback implements Callback<TokenResponse> {
        private RegisterFragment fragment;

        private TokenCallback() {
            this.fragment = RegisterFragment.this;
        }

        @Override
        public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
            // The account exists, so a missing or failed token response does not undo it; the user
            // signs in again from a fresh task.
            if (!response.isSuccessful() || response.body() == null) {
                // We created the user, but the token request failed. Send the user to the sign in page
                fragment.progressDialog.dismiss();
                fragment.startActivity(new Intent(fragment.getContext(), SignInActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } else {
                // Both tokens are kept until the user is fetched, because the user object is the
                // one that carries them afterwards.
                fragment.accessToken = response.body().accessToken;
                fragment.refreshToken = response.body().refreshToken;

                Call<User> request = ApiClient.getInstance().getApiService()
                        .getUser("Bearer " + fragment.accessToken);
                fragment.call = request;
                request.enqueue(fragment.new UserCallback());
            }
        }

        @Override
        public void onFailure(Call<TokenResponse> call, Throwable t) {
            if (call.isCanceled()) {
                return;
            }

            // We created the user, but the token request failed. Send the user to the sign in page
            fragment.progressDialog.dismiss();
            fragment.startActivity(new Intent(fragment.getContext(), SignInActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    /**
     * Handles the user information after the user account has been created and
     * a valid access token is available.
     * <p/>
     * Users who have not accepted the terms or confirmed their legal age are
     * sent to the GDPR screen. Otherwise the first organization of the user is
     * selected, or the user is asked to join one if there is none.
     */
    final class UserCallback implements Callback<User> {
        private RegisterFragment fragment;

        private UserCallback() {
            this.fragment = RegisterFragment.this;
        }

        @Override
        public void onResponse(Call<User> call, Response<User> response) {
            // Dismissed at the start because every branch of this response ends the chain.
            fragment.progressDialog.dismiss();
            User user = response.body();
            if (!response.isSuccessful() || user == null) {
                // We created the user, but the fetch User request failed. Send the user to the sign in page
                fragment.startActivity(new Intent(fragment.getContext(), SignInActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } else {
                // The fetched user gets the tokens from the previous step before it is stored as
                // the current user.
                user.setToken(fragment.accessToken);
                user.setRefreshToken(fragment.refreshToken);

                App.setCurrentUser(user);

                android.support.util.DischargeUtils.logEvent(fragment.getContext(), "user_registered");

                // Missing consent or legal age takes precedence over organization selection.
                if (!user.getAcceptedTac() || !user.getLegalAge()) {
                    fragment.getFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, new GdprFragment(), "GdprFragment")
                            .addToBackStack("GdprFragment")
                            .commit();
                } else if (user.getOrganizations().length > 0) {
                    // Assign the first organization
                    App.setCurrentOrganization(user.getOrganizations()[0]);
                    // Set before the sites screen starts so it knows to sync when it opens.
                    SitesFragment.needsSync = true;

                    fragment.startActivity(new Intent("ch.dorvovel.discharge.SITES")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                } else {
                    fragment.getFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, new JoinOrganizationsFragment(), "JoinOrganizationsFragment")
                            .addToBackStack("JoinOrganizationsFragment")
                            .commit();
                }
            }
        }

        @Override
        public void onFailure(Call<User> call, Throwable t) {
            if (call.isCanceled()) {
                return;
            }

            // We created the user, but the fetch User request failed. Send the user to the sign in page
            fragment.progressDialog.dismiss();
            fragment.startActivity(new Intent(fragment.getContext(), SignInActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

}
