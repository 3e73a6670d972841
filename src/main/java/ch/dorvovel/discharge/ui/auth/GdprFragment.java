/*
 * Shows the consent screen. The confirm button is enabled only while both the age and terms boxes
 * are checked, and confirming saves the three choices on the current user through the API. After a
 * successful update, a user with no organization goes on to join one; otherwise the sites screen
 * opens with the first organization selected. A separate delete button asks for confirmation,
 * deletes the account, and opens the sign-out screen on success.
 */
package ch.dorvovel.discharge.ui.auth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.User;
import ch.dorvovel.discharge.network.ApiClient;
import ch.dorvovel.discharge.ui.helpers.Notifier;
import ch.dorvovel.discharge.ui.sites.SitesFragment;
import ch.dorvovel.discharge.util.NetworkUtil;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GdprFragment extends android.support.v4.app.Fragment {

  private Unbinder unbinder;

  @BindView(R.id.chk_age)
  CheckBox chkAge;
  @BindView(R.id.chk_terms_and_privacy)
  CheckBox chkTermsAndPrivacy;
  @BindView(R.id.chk_newsletter)
  CheckBox chkNewsletter;
  @BindView(R.id.btn_confirm)
  Button btnConfirm;
  @BindView(R.id.btn_delete_account)
  Button btnDeleteAccount;

  /**
   * Positive-button handler of the delete dialog. It deletes the current user's account by id;
   * both arguments are unused.
   */
  private void confirmDelete(DialogInterface dialogInterface, int i) {
    ApiClient.getInstance().getApiService().deleteUser(App.getCurrentUser().getId()).enqueue(new DeleteCallback());
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_gdpr, container, false);
    unbinder = ButterKnife.bind(this, view);
    // Makes links in the terms checkbox's text respond to taps.
    chkTermsAndPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    return view;
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @OnCheckedChanged({R.id.chk_terms_and_privacy, R.id.chk_age})
  public void onChecked(boolean checked) {
    btnConfirm.setEnabled(chkTermsAndPrivacy.isChecked() && chkAge.isChecked());
  }

  @OnClick(R.id.btn_confirm)
  public void setBtnConfirm() {
    // The current user object is changed in place before the update is sent, so it keeps the new
    // flags even when the request fails.
    User user = App.getCurrentUser();
    user.setNewsletter(chkNewsletter.isChecked());
    user.setAcceptedTac(chkTermsAndPrivacy.isChecked());
    user.setLegalAge(chkAge.isChecked());
    ApiClient.getInstance().getApiService().updateUser(user.getId(), user).enqueue(new UpdateCallback());
  }

  @OnClick(R.id.btn_delete_account)
  public void deleteUser() {
    new AlertDialog.Builder(getContext()).setTitle("Delete user")
      .setMessage("Are you sure you want to delete your account? This cannot be undone.")
      .setPositiveButton(R.string.action_delete, (dialogInterface, i) -> confirmDelete(dialogInterface, i))
      .setNegativeButton(R.string.action_cancel, null)
      .show();
  }

  final class UpdateCallback implements Callback<JsonObject> {
    private GdprFragment fragment = GdprFragment.this;

    @Override
    public final void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
      if(response.isSuccessful()) {
        // Stores the same current user that setBtnConfirm already changed; the response body is
        // not read.
        User user = App.getCurrentUser();
        App.setCurrentUser(user);
        // A user with no organizations goes to JoinOrganizationsFragment, which is added to the
        // back stack so Back returns here. Otherwise the first organization becomes current and
        // the sites screen starts in a new task that replaces the current one.
        if(user.getOrganizations().length <= 0) {
          fragment.getFragmentManager().beginTransaction()
            .replace(R.id.fragment_container, new JoinOrganizationsFragment(), "JoinOrganizationsFragment")
            .addToBackStack("JoinOrganizationsFragment")
            .commit();
        } else {
          App.setCurrentOrganization(user.getOrganizations()[0]);
          SitesFragment.needsSync = true;
          fragment.startActivity(new Intent("ch.dorvovel.discharge.SITES").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
      } else {
        Notifier.showError(fragment.getView(), R.string.msg_account_update_failed);
      }
    }

    @Override
    public final void onFailure(Call<JsonObject> call, Throwable t) {
      Notifier.showError(fragment.getView(), NetworkUtil.getErrorMessage(fragment.getContext(), t));
    }
  }

  final class DeleteCallback implements Callback<JsonObject> {
    private GdprFragment fragment = GdprFragment.this;

    @Override
    public final void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
      if(response.isSuccessful()) {
        // A successful delete starts the sign-out screen in a new task and clears the current one.
        fragment.startActivity(new Intent("ch.dorvovel.discharge.SIGN_OUT").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
      } else {
        Notifier.showError(fragment.getView(), R.string.msg_account_delete_failed);
      }
    }

    @Override
    public final void onFailure(Call<JsonObject> call, Throwable t) {
      Notifier.showError(fragment.getView(), NetworkUtil.getErrorMessage(fragment.getContext(), t));
    }
  }
}
