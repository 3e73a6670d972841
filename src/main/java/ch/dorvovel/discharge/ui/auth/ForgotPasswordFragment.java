/*
 * Lets a user request a password-reset email. The address is checked on the device, the keyboard
 * is hidden and a network check runs; only then is the reset request sent while a progress dialog
 * shows. The callback closes the dialog and shows the outcome in a snackbar. The editor action on
 * the email field and the send button both go through sendEmail.
 */
package ch.dorvovel.discharge.ui.auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.Unbinder;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.ui.helpers.Notifier;
import ch.dorvovel.discharge.network.ApiClient;
import ch.dorvovel.discharge.util.NetworkUtil;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordFragment extends android.support.v4.app.Fragment {

  private Unbinder unbinder;
  private ProgressDialog progressDialog;

  @BindView(R.id.layout_email)
  TextInputLayout layoutEmail;
  @BindView(R.id.text_email)
  EditText textEmail;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @OnEditorAction(R.id.text_email)
  public boolean validateEmail(KeyEvent e) {
    if(e == null || e.getAction() == KeyEvent.ACTION_UP) {
      sendEmail();
    }
    return true;
  }

  @OnClick(R.id.button_send_email)
  public void sendEmail() {
    layoutEmail.setError(null);
    layoutEmail.setErrorEnabled(false);
    String email = textEmail.getText().toString();
    if(email.isEmpty() || !email.matches("^[\\p{L}\\p{N}\\._%+-]+@[\\p{L}\\p{N}\\.\\-]+\\.[\\p{L}]{2,}$")) {
      layoutEmail.setError(getActivity().getString(R.string.forgot_password_email_error));
      layoutEmail.setErrorEnabled(true);
      textEmail.requestFocus();
      return;
    }
    layoutEmail.setError(null);
    layoutEmail.setErrorEnabled(false);

    // close keyboard
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    // Uses the root view's window token, because no view is passed in when the editor action calls
    // this method.
    imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    // requires a network connection
    int connectionType = NetworkUtil.getConnectionType(getContext());
    // Connection types below MOBILE_DATA_CONNECTION count as offline, and no request is sent.
    if(connectionType < NetworkUtil.MOBILE_DATA_CONNECTION) {
      Notifier.showInfo(getView(), R.string.msg_forgot_password_no_network);
      return;
    }
    progressDialog = ProgressDialog.show(getContext(), null, getString(R.string.forgot_password_progress), true);
    ApiClient.getInstance().getApiService().passwordReset(textEmail.getText().toString()).enqueue(new ResetCallback());
  }

  final class ResetCallback implements Callback<JsonObject> {
    private ForgotPasswordFragment fragment = ForgotPasswordFragment.this;

    @Override
    public final void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
      // The dialog closes first on every response. Success shows an info snackbar; an HTTP error
      // shows an error snackbar built from the response, with
      // msg_forgot_password_send_email_failed passed as the message key.
      fragment.progressDialog.dismiss();
      (response.isSuccessful()
        ? Notifier.InfoSnackbar.makeInfo(fragment.getView(), R.string.msg_forgot_password_send_email_success)
        : Notifier.ErrorSnackbar.makeError(fragment.getView(), NetworkUtil.getResponseErrorMessage(fragment.getContext(), response, "msg_forgot_password_send_email_failed"))).show();
    }

    @Override
    public final void onFailure(Call<JsonObject> call, Throwable t) {
      // A transport failure closes the dialog and shows the message NetworkUtil derives from the
      // throwable.
      fragment.progressDialog.dismiss();
      Notifier.ErrorSnackbar.makeError(fragment.getView(), NetworkUtil.getErrorMessage(fragment.getContext(), t)).show();
    }
  }
}
