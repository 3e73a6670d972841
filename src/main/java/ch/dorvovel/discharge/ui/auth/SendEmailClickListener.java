package ch.dorvovel.discharge.ui.auth;

import android.view.View;

/**
 * Forwards a click to ForgotPasswordFragment.sendEmail; the view is not passed on.
 */
final class SendEmailClickListener extends butterknife.a.a_2 {
  private ForgotPasswordFragment_ViewBinding binding;

  private ForgotPasswordFragment fragment;

  SendEmailClickListener(ForgotPasswordFragment_ViewBinding binding, ForgotPasswordFragment fragment) {
    super();
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void a(View view) {
    fragment.sendEmail();
  }
}
