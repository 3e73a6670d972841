/*
 * Sets the fragment's four view fields by id from its inflated layout; unbind later sets them back
 * to null. Each lookup is a required one and fails when the view is missing or of another type.
 * The fragment stores this binding as its Unbinder and calls unbind in onDestroyView.
 */
package ch.dorvovel.discharge.ui.measurements;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class MeasurementsFragment_ViewBinding implements Unbinder {
  private MeasurementsFragment target;

  public MeasurementsFragment_ViewBinding(MeasurementsFragment target, View source) {
    this.target = target;

    target.layoutMain = Utils.findRequiredViewAsType(source, R.id.layout_main, "field 'layoutMain'", ViewGroup.class);
    target.noDataView = Utils.findRequiredViewAsType(source, R.id.no_data, "field 'noDataView'", FrameLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    MeasurementsFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutMain = null;
    target.noDataView = null;
    target.recyclerView = null;
    target.swipeRefresh = null;
  }
}
