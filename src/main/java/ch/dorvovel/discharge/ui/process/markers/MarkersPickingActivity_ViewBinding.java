/*
 * Wires MarkersPickingActivity to its layout for ButterKnife. It finds the main layout, FAB and
 * app bar by id, sets ContinueClickListener on the FAB, and reads three dimensions in pixels.
 * unbind clears the view fields and the FAB listener, and calling it twice throws
 * IllegalStateException.
 */
package ch.dorvovel.discharge.ui.process.markers;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class MarkersPickingActivity_ViewBinding implements Unbinder {
  private MarkersPickingActivity target;

  private View fabView;

  public MarkersPickingActivity_ViewBinding(MarkersPickingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming the field when the id is missing
    // from the layout.
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.layout_main, "field 'mainLayout'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'continuePicking'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    // The FAB view is kept here so unbind can remove its listener after target.fab is nulled.
    fabView = view;
    view.setOnClickListener(new ContinueClickListener(this, target));
    target.appBar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBar'", AppBarLayout.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    // getDimension returns these sizes in pixels as floats, ready for onBottomPanelSlide's
    // arithmetic.
    target.fabSizeNormal = res.getDimension(R.dimen.fab_size_normal);
    target.fabElevation = res.getDimension(R.dimen.fab_elevation);
    target.fabMargin = res.getDimension(R.dimen.fab_margin);
  }

  @Override
  public void unbind() {
    MarkersPickingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainLayout = null;
    target.fab = null;
    target.appBar = null;

    fabView.setOnClickListener(null);
    fabView = null;
  }
}
