/*
 * Collects a new organization's name, address, email, phone and country, validates them on the
 * device and creates the organization through the API. A successful create starts a second request
 * for the current user. The result of that request decides whether the app opens the sites screen
 * with the new organization selected or posts an emergency sign-out event. The field call holds
 * whichever of the two requests is in flight, so onDestroyView can cancel it, and one progress
 * dialog spans both requests. Server form errors are shown on the matching input layouts.
 */
package ch.dorvovel.discharge.ui.auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import butterknife.OnTouch;
import butterknife.Unbinder;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.EmergencySignOutEvent;
import ch.dorvovel.discharge.model.Organization;
import ch.dorvovel.discharge.model.User;
import ch.dorvovel.discharge.network.ApiClient;
import ch.dorvovel.discharge.network.response.ErrorResponse;
import ch.dorvovel.discharge.ui.helpers.Notifier;
import ch.dorvovel.discharge.ui.sites.SitesFragment;
import ch.dorvovel.discharge.util.NetworkUtil;

import com.mukesh.countrypicker.Country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateOrganizationFragment extends android.support.v4.app.Fragment {

  /**
   * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, which also nulls
   * every bound view field.
   */
  private Unbinder unbinder;
  /**
   * Shown when the create request starts. The callbacks dismiss it, and onDestroyView dismisses it
   * too if it is set.
   */
  private ProgressDialog progressDialog;
  /**
   * The pending request, kept so it can be cancelled when the view goes away.
   */
  private Call<?> call;
  /**
   * Null until the picker returns a country. createOrganization refuses to go on while it is null,
   * and sends its code otherwise.
   */
  private Country selectedCountry;
  /**
   * Stays -1 until the create response supplies the new id, which UserFetchCallback then looks up
   * among the user's organizations.
   */
  private Long organizationId = -1L;

  /**
   * Orders countries by name, ignoring case and surrounding spaces. For example, " chad" and
   * "Chile" compare as "chad" against "chile", so Chad comes first.
   */
  private static int compareCountries(Country a, Country b) {
    return a.getName().trim().compareToIgnoreCase(b.getName().trim());
  }

  @BindView(R.id.layout_name)
  TextInputLayout layoutName;
  @BindView(R.id.layout_address)
  TextInputLayout layoutAddress;
  @BindView(R.id.layout_email)
  TextInputLayout layoutEmail;
  @BindView(R.id.layout_phone)
  TextInputLayout layoutPhone;
  @BindView(R.id.layout_country)
  TextInputLayout layoutCountry;
  @BindView(R.id.text_name)
  EditText textName;
  @BindView(R.id.text_address)
  EditText textAddress;
  @BindView(R.id.text_email)
  EditText textEmail;
  @BindView(R.id.text_phone)
  EditText textPhone;
  @BindView(R.id.text_country)
  EditText textCountry;
  @BindView(R.id.button_create_organization)
  Button buttonCreateOrganization;

  /**
   * Called from the picker listener. It keeps the chosen country for createOrganization and shows
   * its name in the country field.
   */
  private void showSelectedCountry(Country country) {
    selectedCountry = country;
    textCountry.setText(selectedCountry.getName());
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_create_organization, container, false);
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    // The call is cancelled before unbinding. Retrofit reports a cancelled call through onFailure,
    // and both callbacks return early there, so they never reach the nulled view fields.
    if(call != null) {
      call.cancel();
    }
    if(progressDialog != null) {
      progressDialog.dismiss();
    }
    unbinder.unbind();
  }

  @OnClick(R.id.button_create_organization)
  public void createOrganization(Button buttonCreateUser) {
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(buttonCreateUser.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    validateName();
    validateEmail();

    if(selectedCountry == null) {
      layoutCountry.setError(getActivity().getString(R.string.organization_country_error));
      layoutCountry.setErrorEnabled(true);
    } else {
      layoutCountry.setError(null);
      layoutCountry.setErrorEnabled(false);
    }

    if(layoutName.isErrorEnabled()) {
      textName.requestFocus();
      return;
    }
    if(layoutEmail.isErrorEnabled()) {
      textEmail.requestFocus();
      return;
    }
    if(layoutCountry.isErrorEnabled()) {
      textCountry.requestFocus();
      return;
    }

    // requires a network connection
    int connectionType = NetworkUtil.getConnectionType(getContext());
    // Any connection type below MOBILE_DATA_CONNECTION counts as offline: nothing is sent and only
    // an info message appears.
    if(connectionType < NetworkUtil.MOBILE_DATA_CONNECTION) {
      Notifier.showInfo(getView(), R.string.msg_organization_no_network);
      return;
    }

    // Address, email and phone are sent as typed and may be empty. The country is sent as its
    // code, not its name.
    Organization organization = new Organization(textName.getText().toString(),
      textAddress.getText().toString(),
      textEmail.getText().toString(),
      textPhone.getText().toString(),
      selectedCountry.getCode());

    // The dialog stays up through both calls. It is dismissed only once the user fetch ends, the
    // create call fails or the view goes away.
    progressDialog = ProgressDialog.show(getContext(), null, getString(R.string.organization_progress), true);
    Call<Organization> request = ApiClient.getInstance().getApiService().createOrganization(organization);
    // Stored before enqueueing, so a view teardown from this point on can cancel the request.
    call = request;
    request.enqueue(new OrganizationCallback());
  }

  @OnTouch(R.id.text_country)
  public boolean selectCountry(View v, MotionEvent e) {
    // Only the finger-up event opens the picker, so one tap shows one dialog. Every touch is still
    // consumed by returning true, which keeps the field from handling it itself.
    if(e.getAction() == MotionEvent.ACTION_UP) {
      // Moves focus to the root view, away from whichever text field had it.
      this.getView().requestFocus();

      com.mukesh.countrypicker.CountryPicker countryPicker = new com.mukesh.countrypicker.CountryPicker.Builder()
        .with(getContext())
        .listener((Country country) -> {
          showSelectedCountry(country);
        })
        .build();

      // Copies the picker's list into a new list, sorts it with compareCountries and hands it
      // back, so the dialog lists countries alphabetically.
      List<Country> countries = new ArrayList<>();
      countries.addAll(countryPicker.getAllCountries());
      Collections.sort(countries, (a, b) -> compareCountries(a, b));
      countryPicker.setCountries(countries);
      countryPicker.showDialog(getFragmentManager());
    }
    return true;
  }

  @OnEditorAction(R.id.text_country)
  public boolean signInKeyboard(KeyEvent e) {
    if(e == null || e.getAction() == KeyEvent.ACTION_UP) {
      buttonCreateOrganization.callOnClick();
    }
    return false;
  }

  @OnEditorAction(R.id.text_email)
  public boolean validateEmail() {
    String email = textEmail.getText().toString();
    if(!email.isEmpty() && !email.matches("^[\\p{L}\\p{N}._%+-]+@[\\p{L}\\p{N}.\\-]+\\.[\\p{L}]{2,}$")) {
      layoutEmail.setError(getActivity().getString(R.string.organization_email_error));
      layoutEmail.setErrorEnabled(true);
    } else {
      layoutEmail.setError(null);
      layoutEmail.setErrorEnabled(false);
    }
    return false;
  }

  @OnTextChanged(R.id.text_name)
  public void validateName() {
    String name = textName.getText().toString();
    if(name.isEmpty()) {
      layoutName.setError(getActivity().getString(R.string.organization_name_error));
      layoutName.setErrorEnabled(true);
    } else {
      layoutName.setError(null);
      layoutName.setErrorEnabled(false);
    }
  }

  /**
   * Handles the create response in three ways: success chains the user fetch, a server rejection
   * maps form errors onto fields, and a transport failure shows a message.
   */
  final class OrganizationCallback implements Callback<Organization> {
    private CreateOrganizationFragment fragment = CreateOrganizationFragment.this;

    @Override
    public final void onResponse(Call<Organization> call, Response<Organization> response) {
      if(response.isSuccessful()) {
        // The id is stored for UserFetchCallback. The new request then replaces the finished one
        // in call, so it stays cancellable.
        fragment.organizationId = response.body().getId();
        Call<User> request = ApiClient.getInstance().getApiService().getUser();
        fragment.call = request;
        request.enqueue(new UserFetchCallback());
      } else {
        // On rejection the dialog closes here, because no second request follows.
        fragment.progressDialog.dismiss();
        ErrorResponse errorResponse = NetworkUtil.parseErrorResponse(response);
        // When there are no per-field errors, the whole response is shown as one error message
        // instead.
        if(errorResponse == null || errorResponse.form_errors == null || errorResponse.form_errors.isEmpty()) {
          Notifier.showError(fragment.getView(), NetworkUtil.getResponseErrorMessage(fragment.getContext(), response, "msg_organization_error"));
          return;
        }
        // Only the first message for each field is shown. Fields are checked in the order country,
        // phone, email, address, name, and each match requests focus, so the last match keeps it.
        // With errors on phone and email, focus ends on the email field.
        if(errorResponse.form_errors.containsKey("country")) {
          fragment.layoutCountry.setError(errorResponse.form_errors.get("country")[0]);
          fragment.layoutCountry.setErrorEnabled(true);
          fragment.textCountry.requestFocus();
        }
        if(errorResponse.form_errors.containsKey("phone")) {
          fragment.layoutPhone.setError(errorResponse.form_errors.get("phone")[0]);
          fragment.layoutPhone.setErrorEnabled(true);
          fragment.textPhone.requestFocus();
        }
        if(errorResponse.form_errors.containsKey("email")) {
          fragment.layoutEmail.setError(errorResponse.form_errors.get("email")[0]);
          fragment.layoutEmail.setErrorEnabled(true);
          fragment.textEmail.requestFocus();
        }
        if(errorResponse.form_errors.containsKey("address")) {
          fragment.layoutAddress.setError(errorResponse.form_errors.get("address")[0]);
          fragment.layoutAddress.setErrorEnabled(true);
          fragment.textAddress.requestFocus();
        }
        if(errorResponse.form_errors.containsKey("name")) {
          fragment.layoutName.setError(errorResponse.form_errors.get("name")[0]);
          fragment.layoutName.setErrorEnabled(true);
          fragment.textName.requestFocus();
        }
      }
    }

    @Override
    public final void onFailure(Call<Organization> call, Throwable t) {
      // In this class only onDestroyView cancels the call, after dismissing the dialog and before
      // unbinding, so a cancelled call touches nothing.
      if(call.isCanceled()) {
        return;
      }
      fragment.progressDialog.dismiss();
      Notifier.showError(fragment.getView(), NetworkUtil.getErrorMessage(fragment.getContext(), t));
    }
  }

  /**
   * Handles the user fetch that follows a successful create, and closes the progress dialog on
   * every response.
   */
  final class UserFetchCallback implements Callback<User> {
    private CreateOrganizationFragment fragment = CreateOrganizationFragment.this;

    @Override
    public final void onResponse(Call<User> call, Response<User> response) {
      fragment.progressDialog.dismiss();
      User user = response.body();
      // If the user can't be read or has no organization, no navigation happens. Only an
      // emergency sign-out event is posted.
      if(!response.isSuccessful() || user == null || user.getOrganizations().length <= 0) {
        EventBus.getDefault().postSticky(new EmergencySignOutEvent());
      } else {
        // Before the fetched user replaces the current one, it gets the current token and refresh
        // token.
        user.setToken(App.getCurrentUser().getToken());
        user.setRefreshToken(App.getCurrentUser().getRefreshToken());
        App.setCurrentUser(user);
        // Prefers the organization just created. If organizationId is not among the user's
        // organizations, the first one is used; the check above guarantees there is at least one.
        Organization organization = user.findOrganization(fragment.organizationId);
        App.setCurrentOrganization(organization == null ? user.getOrganizations()[0] : organization);
        SitesFragment.needsSync = true;
        // Starts the sites screen by action name in a new task and clears the current one, so Back
        // cannot return to this form.
        fragment.startActivity(new Intent("ch.dorvovel.discharge.SITES").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
      }
    }

    @Override
    public final void onFailure(Call<User> call, Throwable t) {
      // As with the create call, a cancellation is ignored. Any other failure posts the sign-out
      // event as sticky, so a subscriber that registers later still receives it.
      if(call.isCanceled()) {
        return;
      }
      fragment.progressDialog.dismiss();
      EventBus.getDefault().postSticky(new EmergencySignOutEvent());
    }
  }
}
