/*
 * Connects each view field of a MeasurementViewHolder to the matching child of the item layout,
 * and later clears those fields. The constructor looks up every id under the given source view and
 * stores each result straight into the holder's package-visible fields. unbind nulls the same
 * fields and drops the holder reference. Each binding object can be unbound only once.
 */
package ch.dorvovel.discharge.ui.measurements;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

import eu.davidea.flipview.FlipView;

public class MeasurementItem$MeasurementViewHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value here means the bindings have already
   * been cleared.
   */
  private MeasurementItem.MeasurementViewHolder target;

  public MeasurementItem$MeasurementViewHolder_ViewBinding(MeasurementItem.MeasurementViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view has another type, and the
    // quoted string names the field in that error.
    target.measurementIcon = Utils.findRequiredViewAsType(source, R.id.measurement_icon, "field 'measurementIcon'", FlipView.class);
    target.measurementTime = Utils.findRequiredViewAsType(source, R.id.measurement_time, "field 'measurementTime'", TextView.class);
    target.measurementNotProcessed = Utils.findRequiredViewAsType(source, R.id.measurement_not_processed, "field 'measurementNotProcessed'", TextView.class);
    target.measurementLevel = Utils.findRequiredViewAsType(source, R.id.measurement_level, "field 'measurementLevel'", TextView.class);
    target.measurementVelocity = Utils.findRequiredViewAsType(source, R.id.measurement_velocity, "field 'measurementVelocity'", TextView.class);
    target.measurementDischarge = Utils.findRequiredViewAsType(source, R.id.measurement_discharge, "field 'measurementDischarge'", TextView.class);
    target.measurementDisplacement = Utils.findRequiredViewAsType(source, R.id.measurement_displacement, "field 'measurementDisplacement'", TextView.class);
    target.measurementStatusIcon = Utils.findRequiredViewAsType(source, R.id.measurement_status_icon, "field 'measurementStatusIcon'", ImageView.class);
    target.measurementVideoIcon = Utils.findRequiredViewAsType(source, R.id.measurement_video_icon, "field 'measurementVideoIcon'", ImageView.class);
    target.measurementVideoAction = Utils.findRequiredViewAsType(source, R.id.measurement_video_action, "field 'measurementVideoAction'", TextView.class);
    // These three are fetched as plain View, so only the id's presence is checked, not a type.
    target.frontView = Utils.findRequiredView(source, R.id.front_view, "field 'frontView'");
    target.rearLeftView = Utils.findRequiredView(source, R.id.rear_left_view, "field 'rearLeftView'");
    target.rearRightView = Utils.findRequiredView(source, R.id.rear_right_view, "field 'rearRightView'");
  }

  @Override
  public void unbind() {
    MeasurementItem.MeasurementViewHolder target = this.target;
    // A second call to unbind fails here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so from here on this binding no
    // longer holds the holder.
    this.target = null;

    target.measurementIcon = null;
    target.measurementTime = null;
    target.measurementNotProcessed = null;
    target.measurementLevel = null;
    target.measurementVelocity = null;
    target.measurementDischarge = null;
    target.measurementDisplacement = null;
    target.measurementStatusIcon = null;
    target.measurementVideoIcon = null;
    target.measurementVideoAction = null;
    target.frontView = null;
    target.rearLeftView = null;
    target.rearRightView = null;
  }
}
