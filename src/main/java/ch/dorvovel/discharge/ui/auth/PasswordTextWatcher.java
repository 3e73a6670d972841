/*
 * Text watcher on the sign-in password field; every change re-runs the fragment's password
 * validation, so the length error appears or clears while typing, and the before and after
 * callbacks stay empty.
 */
package ch.dorvovel.discharge.ui.auth;

import android.text.Editable;
import android.text.TextWatcher;

final class PasswordTextWatcher implements TextWatcher {
  private SignInFragment_ViewBinding binding;

  private SignInFragment fragment;

  PasswordTextWatcher(SignInFragment_ViewBinding binding, SignInFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    fragment.validatePassword();
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void afterTextChanged(Editable s) {
  }
}
