/*
 * Debounced click listener for the sign-in screen's create-account button, handing the clicked
 * view to the fragment, which hides the keyboard and opens registration.
 */
package ch.dorvovel.discharge.ui.auth;

import android.view.View;

final class RegisterClickListener extends butterknife.internal.DebouncingOnClickListener {
  private SignInFragment_ViewBinding binding;

  private SignInFragment fragment;

  RegisterClickListener(SignInFragment_ViewBinding binding, SignInFragment fragment) {
    super();
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.register(view);
  }
}
