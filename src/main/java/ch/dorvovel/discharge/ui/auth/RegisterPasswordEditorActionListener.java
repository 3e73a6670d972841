package ch.dorvovel.discharge.ui.auth;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Passes each editor action of a text field to RegisterFragment.signInKeyboard with its key event,
 * which Android leaves null for actions not caused by a key press. The result is returned as the
 * consumed flag.
 */
final class RegisterPasswordEditorActionListener implements TextView.OnEditorActionListener {
  private RegisterFragment_ViewBinding binding;
  private RegisterFragment fragment;

  RegisterPasswordEditorActionListener(RegisterFragment_ViewBinding binding, RegisterFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    return fragment.signInKeyboard(event);
  }
}
