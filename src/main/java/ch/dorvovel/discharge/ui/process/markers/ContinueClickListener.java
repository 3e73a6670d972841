/*
 * Forwards taps on the floating action button to MarkersPickingActivity.continuePicking with the
 * view cast to FloatingActionButton. The debouncing base drops a second tap that arrives before
 * the main thread's next pass.
 */
package ch.dorvovel.discharge.ui.process.markers;

import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

final class ContinueClickListener extends DebouncingOnClickListener {
  private MarkersPickingActivity_ViewBinding binding;

  private MarkersPickingActivity activity;

  ContinueClickListener(MarkersPickingActivity_ViewBinding binding, MarkersPickingActivity activity) {
    super();
    this.binding = binding;
    this.activity = activity;
  }

  @Override
  public final void doClick(View view) {
    // castParam throws IllegalStateException, naming both methods, when the view is not a
    // FloatingActionButton.
    activity.continuePicking(Utils.castParam(view, "doClick", 0, "continuePicking", 0, FloatingActionButton.class));
  }
}
