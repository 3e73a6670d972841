/*
 * Connects MeasurementActivity to its layout. The constructor finds the four views in source and
 * assigns them to the activity's fields, routes clicks on the two buttons to onFabClick and
 * onFabMeasureClick, and reads three dimensions in pixels. unbind reverses the view part, may run
 * only once, and leaves the dimension fields as they are.
 */
package ch.dorvovel.discharge.ui.measurements;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class MeasurementActivity_ViewBinding implements Unbinder {
  private MeasurementActivity target;

  private View fabView;

  private View fabMeasureView;

  public MeasurementActivity_ViewBinding(MeasurementActivity target, View source) {
    this.target = target;

    View view;
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.layout_main, "field 'mainLayout'", ViewGroup.class);
    // findRequiredView fails with the description text when the id is missing; the view is also
    // kept in fabView so unbind can detach its listener after the field is cleared.
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'onFabClick'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    fabView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before it re-enables on the next
    // main-thread pass, so a double tap does not start two actions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_measure, "field 'fabMeasure' and method 'onFabMeasureClick'");
    target.fabMeasure = Utils.castView(view, R.id.fab_measure, "field 'fabMeasure'", FloatingActionButton.class);
    fabMeasureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFabMeasureClick();
      }
    });
    target.appBar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBar'", AppBarLayout.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.fabSizeNormal = res.getDimension(R.dimen.fab_size_normal);
    target.fabElevation = res.getDimension(R.dimen.fab_elevation);
    target.fabMargin = res.getDimension(R.dimen.fab_margin);
  }

  @Override
  public void unbind() {
    MeasurementActivity target = this.target;
    // A second call throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainLayout = null;
    target.fab = null;
    target.fabMeasure = null;
    target.appBar = null;

    fabView.setOnClickListener(null);
    fabView = null;
    fabMeasureView.setOnClickListener(null);
    fabMeasureView = null;
  }
}
