/*
 * Debounced click listener for the forgot-password send button; the clicked view is ignored and
 * each accepted click triggers the fragment's e-mail sending.
 */
package ch.dorvovel.discharge.ui.auth;

import android.view.View;

final class SendEmailClickListener extends butterknife.internal.DebouncingOnClickListener {
  private ForgotPasswordFragment_ViewBinding binding;

  private ForgotPasswordFragment fragment;

  SendEmailClickListener(ForgotPasswordFragment_ViewBinding binding, ForgotPasswordFragment fragment) {
    super();
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.sendEmail();
  }
}
