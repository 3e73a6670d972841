/*
 * Debounced click listener for the floating action button on account details; each accepted click
 * calls the activity's FAB handler and ignores the view.
 */
package ch.dorvovel.discharge.ui.auth;

import android.view.View;

final class FabClickListener extends butterknife.internal.DebouncingOnClickListener {
  private AccountDetailsActivity_ViewBinding binding;

  private AccountDetailsActivity activity;

  FabClickListener(AccountDetailsActivity_ViewBinding binding, AccountDetailsActivity activity) {
    super();
    this.binding = binding;
    this.activity = activity;
  }

  @Override
  public void doClick(View view) {
    activity.onFabActionClick();
  }
}
