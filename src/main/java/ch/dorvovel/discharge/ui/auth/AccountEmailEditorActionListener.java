/*
 * Editor-action listener for the account e-mail field: any editor action on it runs the fragment's
 * email validation, and that result tells Android whether the action was consumed.
 */
package ch.dorvovel.discharge.ui.auth;

import android.view.KeyEvent;
import android.widget.TextView;

final class AccountEmailEditorActionListener implements TextView.OnEditorActionListener {
  private AccountDetailsFragment_ViewBinding binding;

  private AccountDetailsFragment fragment;

  AccountEmailEditorActionListener(AccountDetailsFragment_ViewBinding binding, AccountDetailsFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    return fragment.validateEmail();
  }
}
