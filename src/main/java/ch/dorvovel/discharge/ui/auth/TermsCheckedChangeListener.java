/*
 * Relays check changes to GdprFragment.onChecked, the same handler AgeCheckedChangeListener calls,
 * so the handler cannot tell which button changed.
 */
package ch.dorvovel.discharge.ui.auth;

import android.widget.CompoundButton;

/**
 * Passes only the new checked state to GdprFragment.onChecked, not the button.
 */
final class TermsCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
  private GdprFragment_ViewBinding binding;

  private GdprFragment fragment;

  TermsCheckedChangeListener(GdprFragment_ViewBinding binding, GdprFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean checked) {
    // Fires on taps and on programmatic setChecked calls that change the state.
    fragment.onChecked(checked);
  }
}
