/*
 * Editor-action listener for the forgot-password e-mail field; only the key event, which is null
 * for IME action buttons, goes to the fragment's validation, and its result is the consumed flag.
 */
package ch.dorvovel.discharge.ui.auth;

import android.view.KeyEvent;
import android.widget.TextView;

final class ForgotPasswordEmailEditorActionListener implements TextView.OnEditorActionListener {
  private ForgotPasswordFragment_ViewBinding binding;

  private ForgotPasswordFragment fragment;

  ForgotPasswordEmailEditorActionListener(ForgotPasswordFragment_ViewBinding binding, ForgotPasswordFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    return fragment.validateEmail(event);
  }
}
