/*
 * Debounced click listener for the register form's create-account button: the clicked view is cast
 * to Button through ButterKnife's checked cast and passed to the fragment's account creation.
 */
package ch.dorvovel.discharge.ui.auth;

import android.view.View;
import android.widget.Button;

final class CreateAccountClickListener extends butterknife.internal.DebouncingOnClickListener {
  private RegisterFragment_ViewBinding binding;

  private RegisterFragment fragment;

  CreateAccountClickListener(RegisterFragment_ViewBinding binding, RegisterFragment fragment) {
    super();
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.createAccount(butterknife.internal.Utils.castParam(view, "doClick", 0, "createAccount", 0, Button.class));
  }
}
