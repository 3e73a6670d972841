/*
 * Debounced click listener for the take-picture control on account details; it ignores the clicked
 * view and starts the activity's picture capture.
 */
package ch.dorvovel.discharge.ui.auth;

import android.view.View;

final class TakePictureClickListener extends butterknife.internal.DebouncingOnClickListener {
  private AccountDetailsActivity_ViewBinding binding;

  private AccountDetailsActivity activity;

  TakePictureClickListener(AccountDetailsActivity_ViewBinding binding, AccountDetailsActivity activity) {
    super();
    this.binding = binding;
    this.activity = activity;
  }

  @Override
  public void doClick(View view) {
    activity.takePicture();
  }
}
