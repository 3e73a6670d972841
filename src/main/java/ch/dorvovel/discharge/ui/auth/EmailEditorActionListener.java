/*
 * Calls RegisterFragment.validateEmail on any editor action of a text field and returns its result
 * as the flag for whether the action was consumed, whatever the action id.
 */
package ch.dorvovel.discharge.ui.auth;

import android.view.KeyEvent;
import android.widget.TextView;

final class EmailEditorActionListener implements TextView.OnEditorActionListener {
  private RegisterFragment_ViewBinding binding;
  private RegisterFragment fragment;

  EmailEditorActionListener(RegisterFragment_ViewBinding binding, RegisterFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    return fragment.validateEmail();
  }
}
