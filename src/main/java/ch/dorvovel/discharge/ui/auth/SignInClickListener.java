/*
 * Debounced click listener for the sign-in button, passing the view so the fragment can validate
 * the form, hide the keyboard and start signing in.
 */
package ch.dorvovel.discharge.ui.auth;

import android.view.View;

final class SignInClickListener extends butterknife.internal.DebouncingOnClickListener {
  private SignInFragment_ViewBinding binding;

  private SignInFragment fragment;

  SignInClickListener(SignInFragment_ViewBinding binding, SignInFragment fragment) {
    super();
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.signIn(view);
  }
}
