/*
 * Connects the sites fragment's view fields to the inflated layout and routes clicks on the add
 * button to the fragment's addSite method. unbind clears those fields and detaches that click
 * listener, so the button view no longer holds the fragment.
 */
package ch.dorvovel.discharge.ui.sites;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class SitesFragment_ViewBinding implements Unbinder {

  private SitesFragment target;

  /**
   * Kept separately so unbind can still reach the button after the fragment's own field has been
   * nulled.
   */
  private View fabView;

  public SitesFragment_ViewBinding(final SitesFragment target, View source) {
    this.target = target;

    target.layoutMain = Utils.findRequiredViewAsType(source, R.id.layout_main, "field 'layoutMain'", ViewGroup.class);
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'addSite'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    fabView = view;
    // The debouncing listener drops clicks that follow another too closely, which limits duplicate
    // add screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addSite();
      }
    });

    target.noSitesView = Utils.findRequiredViewAsType(source, R.id.no_sites, "field 'noSitesView'", FrameLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.sites_recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SitesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutMain = null;
    target.swipeRefresh = null;
    target.fab = null;
    target.noSitesView = null;
    target.recyclerView = null;

    // The anonymous listener captures the fragment, so it has to be removed along with the fields.
    fabView.setOnClickListener(null);
    fabView = null;

  }
}
