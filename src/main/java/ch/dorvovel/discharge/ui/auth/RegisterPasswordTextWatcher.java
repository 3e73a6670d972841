package ch.dorvovel.discharge.ui.auth;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reruns RegisterFragment.validatePassword on every text change, from onTextChanged. The before
 * and after callbacks are empty, and no details of the change (text, start, counts) are handed to
 * the fragment.
 */
final class RegisterPasswordTextWatcher implements TextWatcher {
  private RegisterFragment_ViewBinding binding;
  private RegisterFragment fragment;

  RegisterPasswordTextWatcher(RegisterFragment_ViewBinding binding, RegisterFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public final void afterTextChanged(Editable s) {
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {
    fragment.validatePassword();
  }
}
