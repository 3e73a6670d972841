/*
 * Editor-action listener for the organization e-mail field; the view, action id and key event are
 * all ignored, and the fragment's email validation alone decides whether the action counts as
 * consumed.
 */
package ch.dorvovel.discharge.ui.auth;

import android.view.KeyEvent;
import android.widget.TextView;

final class OrganizationEmailEditorActionListener implements TextView.OnEditorActionListener {
  private CreateOrganizationFragment_ViewBinding binding;

  private CreateOrganizationFragment fragment;

  OrganizationEmailEditorActionListener(CreateOrganizationFragment_ViewBinding binding, CreateOrganizationFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    return fragment.validateEmail();
  }
}
