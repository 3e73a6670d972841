/*
 * After ButterKnife's debounce drops rapid repeat clicks, a click is routed to
 * GdprFragment.setBtnConfirm, and the clicked view is not passed on.
 */
package ch.dorvovel.discharge.ui.auth;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class ConfirmClickListener extends DebouncingOnClickListener {
  private GdprFragment_ViewBinding binding;
  private GdprFragment fragment;

  ConfirmClickListener(GdprFragment_ViewBinding binding, GdprFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public final void doClick(View view) {
    fragment.setBtnConfirm();
  }
}
