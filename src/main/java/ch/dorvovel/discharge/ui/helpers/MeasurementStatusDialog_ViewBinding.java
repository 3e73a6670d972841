/*
 * Fills MeasurementStatusDialog's sent-time, data and photo views and its unavailable-time string
 * from a source view. unbind() nulls the view fields again. The dialog binds to its own inflated
 * dialogView, so every id here must exist in that layout.
 */
package ch.dorvovel.discharge.ui.helpers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class MeasurementStatusDialog_ViewBinding implements Unbinder {

  /** Target. */
  private MeasurementStatusDialog target;

  /**
   * Constructor.
   *
   * @param target Target.
   * @param source Source.
   */
  public MeasurementStatusDialog_ViewBinding(MeasurementStatusDialog target, View source) {
    this.target = target;

    target.txtSent = Utils.findRequiredViewAsType(source, R.id.txt_sent, "field 'txtSent'", TextView.class);
    target.imgData = Utils.findRequiredViewAsType(source, R.id.img_data, "field 'imgData'", ImageView.class);
    target.imgPhoto = Utils.findRequiredViewAsType(source, R.id.img_photo, "field 'imgPhoto'", ImageView.class);
    target.txtData = Utils.findRequiredViewAsType(source, R.id.txt_data, "field 'txtData'", TextView.class);
    target.txtPhoto = Utils.findRequiredViewAsType(source, R.id.txt_photo, "field 'txtPhoto'", TextView.class);
    // This one is a string resource, not a view, so it is read through the source view's context
    // rather than looked up by id.
    target.strTimeUnavailable = source.getContext().getResources().getString(R.string.pending_time_unavailable);
  }

  /** {@inheritDoc} */
  @Override
  public void unbind() {
    final MeasurementStatusDialog target = this.target;

    // The cleared target makes a repeated unbind() throw instead of silently nulling twice.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      this.target = null;
    }

    // Only the five view references are cleared; strTimeUnavailable keeps its value.
    target.txtSent = null;
    target.imgData = null;
    target.imgPhoto = null;
    target.txtData = null;
    target.txtPhoto = null;
  }

}
