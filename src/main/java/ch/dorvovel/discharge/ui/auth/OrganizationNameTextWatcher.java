/*
 * Text watcher for the organization name field that re-runs the fragment's name validation on
 * every change, so the error state follows each keystroke.
 */
package ch.dorvovel.discharge.ui.auth;

import android.text.Editable;
import android.text.TextWatcher;

final class OrganizationNameTextWatcher implements TextWatcher {
  private CreateOrganizationFragment_ViewBinding binding;

  private CreateOrganizationFragment fragment;

  OrganizationNameTextWatcher(CreateOrganizationFragment_ViewBinding binding, CreateOrganizationFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    fragment.validateName();
  }

  /**
   * Only onTextChanged does any work here; the other two callbacks are required by TextWatcher and
   * left empty.
   */
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void afterTextChanged(Editable s) {
  }
}
