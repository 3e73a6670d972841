/*
 * Connects ForgotPasswordFragment to its layout for ButterKnife. The constructor fills the email
 * fields and attaches the editor-action and click listeners. unbind nulls the fields, detaches
 * both listeners, and throws if called a second time.
 */
package ch.dorvovel.discharge.ui.auth;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class ForgotPasswordFragment_ViewBinding implements Unbinder {
  private ForgotPasswordFragment target;

  private View emailView;
  private View sendButtonView;

  public ForgotPasswordFragment_ViewBinding(ForgotPasswordFragment target, View source) {
    this.target = target;

    target.layoutEmail = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_email, "field 'layoutEmail'", TextInputLayout.class);
    View view;
    view = butterknife.internal.Utils.findRequiredView(source, R.id.text_email, "field 'textEmail' and method 'validateEmail'");
    target.textEmail = butterknife.internal.Utils.castView(view, R.id.text_email, "field 'textEmail'", EditText.class);
    emailView = view;
    ((TextView) view).setOnEditorActionListener(new ForgotPasswordEmailEditorActionListener(this, target));
    // The send button is bound only for its click handler, so it has no fragment field.
    // sendButtonView is kept only so unbind can remove the listener.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.button_send_email, "method 'sendEmail'");
    sendButtonView = view;
    view.setOnClickListener(new SendEmailClickListener(this, target));
  }

  @Override
  public void unbind() {
    ForgotPasswordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutEmail = null;
    target.textEmail = null;

    ((TextView) emailView).setOnEditorActionListener(null);
    emailView = null;
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
  }
}
