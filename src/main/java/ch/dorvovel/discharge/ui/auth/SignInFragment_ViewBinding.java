/*
 * ButterKnife binding for SignInFragment: the constructor looks up each required view, fills the
 * fragment's fields and attaches listeners that forward to the fragment's handlers, and unbind
 * reverses all of it. The views that carry listeners and the password watcher are kept so unbind
 * can detach exactly what was attached, and the target field marks whether the binding is still
 * live.
 */
package ch.dorvovel.discharge.ui.auth;

import android.support.design.widget.TextInputLayout;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import ch.dorvovel.discharge.R;

public class SignInFragment_ViewBinding implements Unbinder {
  private SignInFragment target;

  private View viewUsernameOrEmail;

  private View viewPassword;

  private TextWatcher passwordTextWatcher;

  private View viewSignIn;

  private View viewCreateAccount;

  private View viewForgotPassword;

  public SignInFragment_ViewBinding(SignInFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when an id is missing from the layout, and the description string
    // names the affected field and methods in that error.
    target.layoutUsernameOrEmail = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_username_or_email, "field 'layoutUsernameOrEmail'", TextInputLayout.class);
    target.layoutPassword = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_password, "field 'layoutPassword'", TextInputLayout.class);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.text_username_or_email, "field 'textUsernameOrEmail' and method 'validateUsernameOrEmail'");
    target.textUsernameOrEmail = butterknife.internal.Utils.castView(view, R.id.text_username_or_email, "field 'textUsernameOrEmail'", EditText.class);
    viewUsernameOrEmail = view;
    ((TextView) view).setOnEditorActionListener(new UsernameEditorActionListener(this, target));
    // The password field gets two listeners: an editor action that submits sign-in and a text
    // watcher that re-validates on each change.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.text_password, "field 'textPassword', method 'signIn', and method 'validatePassword'");
    target.textPassword = butterknife.internal.Utils.castView(view, R.id.text_password, "field 'textPassword'", EditText.class);
    viewPassword = view;
    ((TextView) view).setOnEditorActionListener(new SignInEditorActionListener(this, target));
    // The watcher is kept in a field because removeTextChangedListener needs the same instance.
    passwordTextWatcher = new PasswordTextWatcher(this, target);
    ((TextView) view).addTextChangedListener(passwordTextWatcher);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.button_sign_in, "field 'buttonSignIn' and method 'signIn'");
    target.buttonSignIn = butterknife.internal.Utils.castView(view, R.id.button_sign_in, "field 'buttonSignIn'", Button.class);
    viewSignIn = view;
    view.setOnClickListener(new SignInClickListener(this, target));
    // The create-account and forgot-password buttons bind only click handlers, so no fragment
    // field is set for them.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.button_create_account, "method 'register'");
    viewCreateAccount = view;
    view.setOnClickListener(new RegisterClickListener(this, target));
    view = butterknife.internal.Utils.findRequiredView(source, R.id.button_forgot_password, "method 'forgotPassword'");
    viewForgotPassword = view;
    view.setOnClickListener(new ForgotPasswordClickListener(this, target));
  }

  @Override
  public void unbind() {
    SignInFragment target = this.target;
    // A null target means unbind already ran, so a second call throws instead of detaching
    // listeners again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared first, marking the binding as spent before the fragment's fields are
    // nulled.
    this.target = null;

    target.layoutUsernameOrEmail = null;
    target.layoutPassword = null;
    target.textUsernameOrEmail = null;
    target.textPassword = null;
    target.buttonSignIn = null;

    ((TextView) viewUsernameOrEmail).setOnEditorActionListener(null);
    viewUsernameOrEmail = null;
    ((TextView) viewPassword).setOnEditorActionListener(null);
    ((TextView) viewPassword).removeTextChangedListener(passwordTextWatcher);
    passwordTextWatcher = null;
    viewPassword = null;
    viewSignIn.setOnClickListener(null);
    viewSignIn = null;
    viewCreateAccount.setOnClickListener(null);
    viewCreateAccount = null;
    viewForgotPassword.setOnClickListener(null);
    viewForgotPassword = null;
  }
}
