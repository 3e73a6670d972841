/*
 * Touch listener for the country field of the organization form; each touch event goes to the
 * fragment's country selection, whose result tells Android whether the event was consumed.
 */
package ch.dorvovel.discharge.ui.auth;

import android.view.MotionEvent;
import android.view.View;

final class CountryTouchListener implements View.OnTouchListener {
  private CreateOrganizationFragment_ViewBinding binding;

  private CreateOrganizationFragment fragment;

  CountryTouchListener(CreateOrganizationFragment_ViewBinding binding, CreateOrganizationFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    return fragment.selectCountry(view, event);
  }
}
