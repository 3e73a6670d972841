/*
 * Handles an editor action on a text field by calling JoinOrganizationsFragment.closeSearch and
 * returning its result, which tells the framework whether the action was consumed. The action id
 * and key event are not looked at.
 */
package ch.dorvovel.discharge.ui.auth;

import android.view.KeyEvent;
import android.widget.TextView;

final class CloseSearchEditorListener implements TextView.OnEditorActionListener {
  private JoinOrganizationsFragment_ViewBinding binding;
  private JoinOrganizationsFragment fragment;

  CloseSearchEditorListener(JoinOrganizationsFragment_ViewBinding binding,
      JoinOrganizationsFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    return fragment.closeSearch();
  }
}
