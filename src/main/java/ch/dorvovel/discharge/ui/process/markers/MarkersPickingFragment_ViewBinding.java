/*
 * Binds MarkersPickingFragment.imageView to frame_view in the inflated layout and clears it on
 * unbind. A second unbind throws IllegalStateException.
 */
package ch.dorvovel.discharge.ui.process.markers;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class MarkersPickingFragment_ViewBinding implements Unbinder {
  private MarkersPickingFragment target;

  public MarkersPickingFragment_ViewBinding(MarkersPickingFragment target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.frame_view, "field 'imageView'", MarkersPickingFrameView.class);
  }

  @Override
  public void unbind() {
    MarkersPickingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
