/*
 * Editor-action listener on the username-or-email field that validates it on each editor action;
 * the validation always returns false, so the action is never consumed and default handling still
 * runs.
 */
package ch.dorvovel.discharge.ui.auth;

import android.view.KeyEvent;
import android.widget.TextView;

final class UsernameEditorActionListener implements TextView.OnEditorActionListener {
  private SignInFragment_ViewBinding binding;

  private SignInFragment fragment;

  UsernameEditorActionListener(SignInFragment_ViewBinding binding, SignInFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    return fragment.validateUsernameOrEmail();
  }
}
