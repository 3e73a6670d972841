/*
 * Connects the fragment's fields to the views of its inflated layout and routes view events to its
 * validation and submit methods, then undoes all of it in unbind. The constructor looks up each
 * required view by id, assigns it to the matching fragment field and attaches listener objects. It
 * keeps every view that received a listener, so unbind can still detach it after the fragment's
 * fields are nulled. unbind may run only once per binding.
 */
package ch.dorvovel.discharge.ui.auth;

import android.support.design.widget.TextInputLayout;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class RegisterFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second call is detected.
   */
  private RegisterFragment target;

  /**
   * Views that received listeners are kept here, apart from the fragment fields, because those
   * fields are cleared before the listeners are removed.
   */
  private View viewTextUsername;

  /**
   * The watcher instance is kept because removeTextChangedListener removes only the same object
   * that was added.
   */
  private TextWatcher textUsernameTextWatcher;

  private View viewTextEmail;

  private View viewTextPassword;

  private TextWatcher textPasswordTextWatcher;

  private View viewButtonCreateAccount;

  public RegisterFragment_ViewBinding(final RegisterFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws with the given description when the id is missing or the view
    // has another type, so a layout change fails at bind time instead of leaving a null field.
    target.layoutUsername = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_username, "field 'layoutUsername'", TextInputLayout.class);
    target.layoutFirstName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_first_name, "field 'layoutFirstName'", TextInputLayout.class);
    target.layoutLastName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_last_name, "field 'layoutLastName'", TextInputLayout.class);
    target.layoutEmail = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_email, "field 'layoutEmail'", TextInputLayout.class);
    target.layoutPassword = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_password, "field 'layoutPassword'", TextInputLayout.class);
    // Found and cast in two steps because the same view also gets a listener; the description
    // names both the field and the bound method.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.text_username, "field 'textUsername' and method 'validateUsername'");
    target.textUsername = butterknife.internal.Utils.castView(view, R.id.text_username, "field 'textUsername'", EditText.class);
    viewTextUsername = view;
    textUsernameTextWatcher = new UsernameTextWatcher(this, target);
    ((TextView) view).addTextChangedListener(textUsernameTextWatcher);
    target.textFirstName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_first_name, "field 'textFirstName'", EditText.class);
    target.textLastName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_last_name, "field 'textLastName'", EditText.class);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.text_email, "field 'textEmail' and method 'validateEmail'");
    target.textEmail = butterknife.internal.Utils.castView(view, R.id.text_email, "field 'textEmail'", EditText.class);
    viewTextEmail = view;
    ((TextView) view).setOnEditorActionListener(new EmailEditorActionListener(this, target));
    // The password view gets both an editor action listener and a text watcher, for signInKeyboard
    // and validatePassword.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.text_password, "field 'textPassword', method 'signInKeyboard', and method 'validatePassword'");
    target.textPassword = butterknife.internal.Utils.castView(view, R.id.text_password, "field 'textPassword'", EditText.class);
    viewTextPassword = view;
    ((TextView) view).setOnEditorActionListener(new RegisterPasswordEditorActionListener(this, target));
    textPasswordTextWatcher = new RegisterPasswordTextWatcher(this, target);
    ((TextView) view).addTextChangedListener(textPasswordTextWatcher);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.button_create_account, "field 'buttonCreateAccount' and method 'createAccount'");
    target.buttonCreateAccount = butterknife.internal.Utils.castView(view, R.id.button_create_account, "field 'buttonCreateAccount'", Button.class);
    viewButtonCreateAccount = view;
    // Only the button gets a click listener; createAccount reads all form fields when it is
    // clicked.
    view.setOnClickListener(new CreateAccountClickListener(this, target));
  }

  @Override
  public void unbind() {
    RegisterFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutUsername = null;
    target.layoutFirstName = null;
    target.layoutLastName = null;
    target.layoutEmail = null;
    target.layoutPassword = null;
    target.textUsername = null;
    target.textFirstName = null;
    target.textLastName = null;
    target.textEmail = null;
    target.textPassword = null;
    target.buttonCreateAccount = null;

    ((TextView) viewTextUsername).removeTextChangedListener(textUsernameTextWatcher);
    textUsernameTextWatcher = null;
    viewTextUsername = null;
    ((TextView) viewTextEmail).setOnEditorActionListener(null);
    viewTextEmail = null;
    ((TextView) viewTextPassword).setOnEditorActionListener(null);
    ((TextView) viewTextPassword).removeTextChangedListener(textPasswordTextWatcher);
    textPasswordTextWatcher = null;
    viewTextPassword = null;
    // The button view is released only after its click listener has been cleared.
    viewButtonCreateAccount.setOnClickListener(null);
    viewButtonCreateAccount = null;
  }
}
