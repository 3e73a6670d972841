/*
 * Editor-action listener on the password field: the key event goes to the fragment's key-event
 * sign-in overload, which clicks the sign-in button on key-up or on an IME action.
 */
package ch.dorvovel.discharge.ui.auth;

import android.view.KeyEvent;
import android.widget.TextView;

final class SignInEditorActionListener implements TextView.OnEditorActionListener {
  private SignInFragment_ViewBinding binding;

  private SignInFragment fragment;

  SignInEditorActionListener(SignInFragment_ViewBinding binding, SignInFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    return fragment.signIn(event);
  }
}
