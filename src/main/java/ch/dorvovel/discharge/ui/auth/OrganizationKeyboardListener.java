/*
 * Editor-action listener on the organization form that passes the key event to the fragment's
 * keyboard submit handler and returns that handler's answer on whether the action was consumed.
 */
package ch.dorvovel.discharge.ui.auth;

import android.view.KeyEvent;
import android.widget.TextView;

final class OrganizationKeyboardListener implements TextView.OnEditorActionListener {
  private CreateOrganizationFragment_ViewBinding binding;

  private CreateOrganizationFragment fragment;

  OrganizationKeyboardListener(CreateOrganizationFragment_ViewBinding binding, CreateOrganizationFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    return fragment.signInKeyboard(event);
  }
}
