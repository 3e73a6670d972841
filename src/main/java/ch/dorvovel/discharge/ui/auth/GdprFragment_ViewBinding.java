/*
 * Binds GdprFragment's views from an inflated layout and attaches their listeners, then reverses
 * both in unbind. The constructor looks up each view by id, stores it in the fragment's field and
 * keeps a reference to every view that got a listener. unbind clears the fragment's fields and
 * detaches those same listeners. A binding is used once: a second unbind call throws.
 */
package ch.dorvovel.discharge.ui.auth;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class GdprFragment_ViewBinding implements Unbinder {
  private GdprFragment target;

  /**
   * Only views that received a listener are kept here, so unbind can detach them; chkNewsletter
   * gets no listener and is not kept.
   */
  private View viewChkTermsAndPrivacy;

  private View viewChkAge;

  private View viewBtnDeleteAccount;

  private View viewBtnConfirm;

  public GdprFragment_ViewBinding(final GdprFragment target, View source) {
    this.target = target;

    View view;
    // A view with no handler is found and cast in one step, because only the fragment field needs
    // it.
    target.chkNewsletter = Utils.findRequiredViewAsType(source, R.id.chk_newsletter, "field 'chkNewsletter'", CheckBox.class);
    // For views with a handler, lookup and cast are split so the untyped view can be stored and
    // given its listener.
    view = Utils.findRequiredView(source, R.id.chk_terms_and_privacy, "field 'chkTermsAndPrivacy' and method 'onChecked'");
    target.chkTermsAndPrivacy = Utils.castView(view, R.id.chk_terms_and_privacy, "field 'chkTermsAndPrivacy'", CheckBox.class);
    viewChkTermsAndPrivacy = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new TermsCheckedChangeListener(this, target));
    view = Utils.findRequiredView(source, R.id.chk_age, "field 'chkAge' and method 'onChecked'");
    target.chkAge = Utils.castView(view, R.id.chk_age, "field 'chkAge'", CheckBox.class);
    viewChkAge = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new AgeCheckedChangeListener(this, target));
    view = Utils.findRequiredView(source, R.id.btn_delete_account, "field 'btnDeleteAccount' and method 'deleteUser'");
    target.btnDeleteAccount = Utils.castView(view, R.id.btn_delete_account, "field 'btnDeleteAccount'", Button.class);
    viewBtnDeleteAccount = view;
    view.setOnClickListener(new DeleteUserClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'setBtnConfirm'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
    viewBtnConfirm = view;
    view.setOnClickListener(new ConfirmClickListener(this, target));
  }

  @Override
  public void unbind() {
    GdprFragment target = this.target;
    // target is cleared before the fields, so any later call fails here instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the views of this layout.
    target.chkNewsletter = null;
    target.chkTermsAndPrivacy = null;
    target.chkAge = null;
    target.btnDeleteAccount = null;
    target.btnConfirm = null;

    ((CompoundButton) viewChkTermsAndPrivacy).setOnCheckedChangeListener(null);
    // The listener is removed before the reference is dropped, so the view no longer holds an
    // object built from this binding and the fragment.
    viewChkTermsAndPrivacy = null;
    ((CompoundButton) viewChkAge).setOnCheckedChangeListener(null);
    viewChkAge = null;
    viewBtnDeleteAccount.setOnClickListener(null);
    viewBtnDeleteAccount = null;
    viewBtnConfirm.setOnClickListener(null);
    viewBtnConfirm = null;
  }
}
