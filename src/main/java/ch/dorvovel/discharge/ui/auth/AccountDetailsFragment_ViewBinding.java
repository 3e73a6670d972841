/*
 * Binds AccountDetailsFragment's email layout and its email, first name and last name fields from
 * the fragment's root view, and attaches an editor action listener to the email field. unbind
 * clears the fields and the listener, and a second call throws.
 */
package ch.dorvovel.discharge.ui.auth;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class AccountDetailsFragment_ViewBinding implements Unbinder {
    private AccountDetailsFragment target;

    /**
     * Kept so unbind can remove the editor action listener from the email field.
     */
    private View emailView;

    public AccountDetailsFragment_ViewBinding(AccountDetailsFragment accountDetailsFragment,
                                              View view) {
        this.target = accountDetailsFragment;

        accountDetailsFragment.layoutEmail = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.layout_email, "field 'layoutEmail'",
                TextInputLayout.class);
        // A single lookup provides both the field and the view that gets the listener, so it is
        // cast separately below.
        View textEmail = Utils.findRequiredView(view, R.id.text_email,
                "field 'textEmail' and method 'validateEmail'");
        accountDetailsFragment.textEmail = butterknife.internal.Utils.castView(textEmail, R.id.text_email, "field " +
                "'textEmail'", EditText.class);
        emailView = textEmail;

        ((TextView) textEmail).setOnEditorActionListener(new AccountEmailEditorActionListener(
                this, accountDetailsFragment));
        accountDetailsFragment.textFirstName = Utils.findRequiredViewAsType(view, R.id.text_first_name,
                "field 'textFirstName'", EditText.class);
        accountDetailsFragment.textLastName = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.text_last_name, "field " +
                "'textLastName'", EditText.class);
    }

    @Override
    public void unbind() {
        AccountDetailsFragment target = this.target;

        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first, so any later unbind call hits the check above.
        this.target = null;

        target.layoutEmail = null;
        target.textEmail = null;
        target.textFirstName = null;
        target.textLastName = null;

        ((TextView) emailView).setOnEditorActionListener(null);
        // The listener is removed above, so the email view no longer calls into the fragment after
        // unbind.
        emailView = null;
    }
}
