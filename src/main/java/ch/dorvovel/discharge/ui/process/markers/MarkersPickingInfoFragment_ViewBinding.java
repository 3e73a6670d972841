/*
 * Binds the three EditText fields of MarkersPickingInfoFragment by id, throwing
 * IllegalStateException naming the field when an id is missing. unbind clears them and forgets the
 * target, so a second call throws.
 */
package ch.dorvovel.discharge.ui.process.markers;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class MarkersPickingInfoFragment_ViewBinding implements Unbinder {
  private MarkersPickingInfoFragment target;

  public MarkersPickingInfoFragment_ViewBinding(MarkersPickingInfoFragment target, View source) {
    this.target = target;

    target.markerHorizontal = Utils.findRequiredViewAsType(source, R.id.marker_horizontal, "field 'markerHorizontal'", EditText.class);
    target.markerVertical = Utils.findRequiredViewAsType(source, R.id.marker_vertical, "field 'markerVertical'", EditText.class);
    target.markerRadius = Utils.findRequiredViewAsType(source, R.id.marker_radius, "field 'markerRadius'", EditText.class);
  }

  @Override
  public void unbind() {
    // Reading target into a local before nulling the field lets the fields be cleared here while a
    // repeat call sees null.
    MarkersPickingInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.markerHorizontal = null;
    target.markerVertical = null;
    target.markerRadius = null;
  }
}
