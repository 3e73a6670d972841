package ch.dorvovel.discharge.ui.auth;

import android.view.View;

/**
 * Forwards a click to AccountDetailsActivity.takePicture; the clicked view is not passed on.
 */
final class TakePictureClickListener extends butterknife.a.a_2 {
  private AccountDetailsActivity_ViewBinding binding;

  private AccountDetailsActivity activity;

  TakePictureClickListener(AccountDetailsActivity_ViewBinding binding, AccountDetailsActivity activity) {
    super();
    this.binding = binding;
    this.activity = activity;
  }

  @Override
  public void a(View view) {
    activity.takePicture();
  }
}
