/*
 * Declares the account form's view references and its two bindable values, user and editable, and
 * leaves their setters abstract, so the concrete binding decides when and how values reach the
 * views. inflate builds the binding through DataBindingUtil with the default component, no parent
 * and no attachment, so the caller must place the root view itself.
 */
package ch.dorvovel.discharge.binding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.User;

/**
 * Holds the views of fragment_account_details and the bound variables user and editable. The
 * subclass pushes them into the views.
 */
public abstract class AccountDetailsBinding extends ViewDataBinding {
    public final TextInputEditText inputEmail;
    /**
     * Written only through setUser and may be null, in which case the concrete binding writes null
     * texts into the three inputs.
     */
    @Bindable
    protected User user;
    private TextInputLayout layoutEmail;
    public final TextInputEditText inputFirstName;
    private TextInputLayout layoutFirstName;
    public final TextInputEditText inputLastName;
    private TextInputLayout layoutLastName;
    /**
     * Controls only whether the three inputs are enabled; it has no effect on their text.
     */
    @Bindable
    protected boolean editable;
    private CardView cardSiteMain;

    public abstract void setUser(User value);

    public abstract void setEditable(boolean editable);

    /**
     * The superclass always receives 0 local fields, whatever localFieldCount holds, so no
     * observable field is tracked by this binding.
     */
    protected AccountDetailsBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, TextInputLayout layoutEmail, TextInputLayout layoutFirstName, TextInputLayout layoutLastName, CardView cardSiteMain, TextInputEditText inputEmail, TextInputEditText inputFirstName, TextInputEditText inputLastName) {
        super(bindingComponent, root, 0);
        this.layoutEmail = layoutEmail;
        this.layoutFirstName = layoutFirstName;
        this.layoutLastName = layoutLastName;
        this.cardSiteMain = cardSiteMain;
        this.inputEmail = inputEmail;
        this.inputFirstName = inputFirstName;
        this.inputLastName = inputLastName;
    }

    public static AccountDetailsBinding inflate(LayoutInflater inflater) {
        return DataBindingUtil.<AccountDetailsBinding>inflate(inflater, R.layout.fragment_account_details, null, false, DataBindingUtil.getDefaultComponent());
    }
}
