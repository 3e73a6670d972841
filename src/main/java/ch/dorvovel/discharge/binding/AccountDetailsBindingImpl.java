/*
 * Copies a User's email, first name and last name into the three inputs, and enables or disables
 * those inputs according to editable. Each setter stores its value, ORs a bit into mDirtyFlags
 * under the object lock and asks for a rebind. executeBindings later takes and zeroes the flags in
 * one locked step and writes only the views whose bits are set. The constructor ends with
 * invalidateAll, so the first pass writes both the texts and the enabled states.
 */
package ch.dorvovel.discharge.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.User;

public final class AccountDetailsBindingImpl extends AccountDetailsBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids to slots 4 to 7 of the array from mapBindings; slots 0 to 3 hold the root
     * and the three inputs, as the private constructor's casts show, and the count 8 is the
     * highest slot plus one.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.site_main_card, 4);
        sViewsWithIds.put(R.id.layout_email, 5);
        sViewsWithIds.put(R.id.layout_first_name, 6);
        sViewsWithIds.put(R.id.layout_last_name, 7);
    }
    // dirty bits: 0x1 user, 0x2 editable, 0x4 invalidate all
    private long mDirtyFlags = -1L;
    // views
    private final FrameLayout frameRoot;

    public AccountDetailsBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private AccountDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextInputLayout) bindings[5]
            , (TextInputLayout) bindings[6]
            , (TextInputLayout) bindings[7]
            , (CardView) bindings[4]
            , (TextInputEditText) bindings[1]
            , (TextInputEditText) bindings[2]
            , (TextInputEditText) bindings[3]
            );
        this.frameRoot = (FrameLayout) bindings[0];
        // The tags only served mapBindings in locating these views, so they are cleared before any
        // binding runs.
        this.frameRoot.setTag(null);
        this.inputEmail.setTag(null);
        this.inputFirstName.setTag(null);
        this.inputLastName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Assigns instead of ORing; 0x4 lies inside both the 0x5 and 0x6 masks, so any pending user or
     * editable change is still covered.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    /**
     * Id 3 goes to setUser and id 2 to setEditable. A null passed for id 2 throws on unboxing, and
     * any other id changes nothing and returns false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (3 == variableId) {
            setUser((User) variable);
        }
        else if (2 == variableId) {
            setEditable((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setUser(User Value) {
        // The field is written outside the lock and executeBindings reads it when the pass runs,
        // so the last setUser before a pass wins.
        this.user = Value;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setEditable(boolean Value) {
        this.editable = Value;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * No observable fields are registered, so a change inside a User reaches the inputs only after
     * another setUser or invalidateAll.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under one lock means that a setter called during this pass leaves
        // its bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        User user = this.user;
        boolean enabled = this.editable;
        long userDirty = dirtyFlags & 0x5L;
        java.lang.String userEmail = null;
        java.lang.String userFirstName = null;
        java.lang.String userLastName = null;

        // With a null user the three strings stay null, so the inputs are emptied rather than left
        // holding the previous user's text.
        if (userDirty != 0 && user != null) {
            userEmail = user.getEmail();
            userFirstName = user.getFirstName();
            userLastName = user.getLastName();
        }

        // Mask 0x6 is editable or invalidate all. After setEditable alone the flags are 0x2, so 0x2
        // & 0x5 is 0: the texts stay untouched while all three inputs change state.
        if ((dirtyFlags & 0x6L) != 0) {
                this.inputEmail.setEnabled(enabled);
                this.inputFirstName.setEnabled(enabled);
                this.inputLastName.setEnabled(enabled);
        }
        if (userDirty != 0) {
            TextViewBindingAdapter.setText(this.inputEmail, userEmail);
            TextViewBindingAdapter.setText(this.inputFirstName, userFirstName);
            TextViewBindingAdapter.setText(this.inputLastName, userLastName);
        }
    }

}
