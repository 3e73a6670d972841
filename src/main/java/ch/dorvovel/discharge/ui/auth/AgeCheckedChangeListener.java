/*
 * Forwards each check-state change of a compound button to GdprFragment.onChecked, passing only
 * the new checked value and not the button.
 */
package ch.dorvovel.discharge.ui.auth;

import android.widget.CompoundButton;

final class AgeCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
  private GdprFragment_ViewBinding binding;
  private GdprFragment fragment;

  AgeCheckedChangeListener(GdprFragment_ViewBinding binding, GdprFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    fragment.onChecked(isChecked);
  }
}
