/*
 * After ButterKnife's debounce drops rapid repeat clicks, a click is routed to
 * JoinOrganizationsFragment.join, and neither the clicked view nor any selection is passed on.
 */
package ch.dorvovel.discharge.ui.auth;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class JoinClickListener extends DebouncingOnClickListener {
  private JoinOrganizationsFragment_ViewBinding binding;
  private JoinOrganizationsFragment fragment;

  JoinClickListener(JoinOrganizationsFragment_ViewBinding binding,
      JoinOrganizationsFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public final void doClick(View view) {
    fragment.join();
  }
}
