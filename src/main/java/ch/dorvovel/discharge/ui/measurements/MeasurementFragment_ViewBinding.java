/*
 * Assigns the frame view and the placeholder from source to MeasurementFragment's fields, failing
 * if either id is missing; unbind clears them and throws if it is called a second time.
 */
package ch.dorvovel.discharge.ui.measurements;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class MeasurementFragment_ViewBinding implements Unbinder {
  private MeasurementFragment target;

  public MeasurementFragment_ViewBinding(MeasurementFragment target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.frame_view, "field 'imageView'", MeasurementFrameView.class);
    target.noImage = Utils.findRequiredViewAsType(source, R.id.no_image, "field 'noImage'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    MeasurementFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.noImage = null;
  }
}
