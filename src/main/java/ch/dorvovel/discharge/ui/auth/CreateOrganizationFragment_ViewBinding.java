/*
 * Connects CreateOrganizationFragment to its inflated layout for ButterKnife. The constructor
 * looks up each required view by id, stores it in the fragment's fields and attaches listeners for
 * the annotated handler methods; unbind reverses all of it. The View fields keep the views that
 * carry listeners, so unbind can still detach them after the fragment's own fields are nulled.
 */
package ch.dorvovel.discharge.ui.auth;

import android.annotation.SuppressLint;
import android.support.design.widget.TextInputLayout;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

/**
 * ButterKnife.bind constructs this class with the fragment and its root view and returns it as the
 * Unbinder the fragment stores.
 */
public class CreateOrganizationFragment_ViewBinding implements Unbinder {
  /**
   * Set to null on unbind, so a second unbind sees null and throws.
   */
  private CreateOrganizationFragment target;

  private View nameView;
  private android.text.TextWatcher nameWatcher;
  private View emailView;
  private View countryView;
  private View createButtonView;

  /**
   * The lint suppression is for the touch listener on the country field, whose handler consumes
   * taps without calling performClick.
   */
  @SuppressLint("ClickableViewAccessibility")
  public CreateOrganizationFragment_ViewBinding(CreateOrganizationFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view has another type; the quoted
    // text names the field in that failure's message.
    target.layoutName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_name, "field 'layoutName'", TextInputLayout.class);
    target.layoutAddress = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_address, "field 'layoutAddress'", TextInputLayout.class);
    target.layoutEmail = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_email, "field 'layoutEmail'", TextInputLayout.class);
    target.layoutPhone = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_phone, "field 'layoutPhone'", TextInputLayout.class);
    target.layoutCountry = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_country, "field 'layoutCountry'", TextInputLayout.class);
    View view;
    // Views that get listeners are found first and then cast, so the same View can be kept for
    // unbind and given its listeners.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.text_name, "field 'textName' and method 'validateName'");
    target.textName = butterknife.internal.Utils.castView(view, R.id.text_name, "field 'textName'", EditText.class);
    nameView = view;
    // The lookup text names validateName as this field's handler; the watcher is kept so unbind
    // can remove exactly this instance.
    nameWatcher = new OrganizationNameTextWatcher(this, target);
    ((TextView) view).addTextChangedListener(nameWatcher);
    target.textAddress = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_address, "field 'textAddress'", EditText.class);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.text_email, "field 'textEmail' and method 'validateEmail'");
    target.textEmail = butterknife.internal.Utils.castView(view, R.id.text_email, "field 'textEmail'", EditText.class);
    emailView = view;
    ((TextView) view).setOnEditorActionListener(new OrganizationEmailEditorActionListener(this, target));
    target.textPhone = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_phone, "field 'textPhone'", EditText.class);
    // The country field gets two listeners, one for editor actions and one for touches, which
    // match signInKeyboard and selectCountry.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.text_country, "field 'textCountry', method 'signInKeyboard', and method 'selectCountry'");
    target.textCountry = butterknife.internal.Utils.castView(view, R.id.text_country, "field 'textCountry'", EditText.class);
    countryView = view;
    ((TextView) view).setOnEditorActionListener(new OrganizationKeyboardListener(this, target));
    view.setOnTouchListener(new CountryTouchListener(this, target));
    view = butterknife.internal.Utils.findRequiredView(source, R.id.button_create_organization, "field 'buttonCreateOrganization' and method 'createOrganization'");
    target.buttonCreateOrganization = butterknife.internal.Utils.castView(view, R.id.button_create_organization, "field 'buttonCreateOrganization'", Button.class);
    createButtonView = view;
    view.setOnClickListener(new CreateOrganizationClickListener(this, target));
  }

  @Override
  public void unbind() {
    CreateOrganizationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here until the next bind, the fragment's view fields are null.
    target.layoutName = null;
    target.layoutAddress = null;
    target.layoutEmail = null;
    target.layoutPhone = null;
    target.layoutCountry = null;
    target.textName = null;
    target.textAddress = null;
    target.textEmail = null;
    target.textPhone = null;
    target.textCountry = null;
    target.buttonCreateOrganization = null;

    ((TextView) nameView).removeTextChangedListener(nameWatcher);
    nameWatcher = null;
    nameView = null;
    ((TextView) emailView).setOnEditorActionListener(null);
    emailView = null;
    ((TextView) countryView).setOnEditorActionListener(null);
    countryView.setOnTouchListener(null);
    countryView = null;
    createButtonView.setOnClickListener(null);
    createButtonView = null;
  }
}
