/*
 * Forwards each click that the ButterKnife base class lets through after debouncing repeated taps
 * to addSite on the fragment given at construction.
 */
package ch.dorvovel.discharge.ui.sites;

import android.view.View;

final class AddSiteClickListener extends butterknife.internal.DebouncingOnClickListener {
  private SitesFragment_ViewBinding binding;
  private SitesFragment fragment;

  AddSiteClickListener(SitesFragment_ViewBinding binding, SitesFragment fragment) {
    super();
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.addSite();
  }
}
