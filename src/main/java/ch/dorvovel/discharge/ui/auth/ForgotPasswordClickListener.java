/*
 * Debounced click listener for the sign-in screen's forgot-password button, passing the clicked
 * view on so the fragment can hide the keyboard from its window.
 */
package ch.dorvovel.discharge.ui.auth;

import android.view.View;

final class ForgotPasswordClickListener extends butterknife.internal.DebouncingOnClickListener {
  private SignInFragment_ViewBinding binding;

  private SignInFragment fragment;

  ForgotPasswordClickListener(SignInFragment_ViewBinding binding, SignInFragment fragment) {
    super();
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.forgotPassword(view);
  }
}
