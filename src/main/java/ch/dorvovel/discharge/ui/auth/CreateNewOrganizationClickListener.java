/*
 * After ButterKnife's debounce drops rapid repeat clicks, a click is routed to
 * JoinOrganizationsFragment.createOrganization with no arguments, so the fragment decides
 * everything about the new organization.
 */
package ch.dorvovel.discharge.ui.auth;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class CreateNewOrganizationClickListener extends DebouncingOnClickListener {
  private JoinOrganizationsFragment_ViewBinding binding;
  private JoinOrganizationsFragment fragment;

  CreateNewOrganizationClickListener(JoinOrganizationsFragment_ViewBinding binding,
      JoinOrganizationsFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public final void doClick(View view) {
    fragment.createOrganization();
  }
}
