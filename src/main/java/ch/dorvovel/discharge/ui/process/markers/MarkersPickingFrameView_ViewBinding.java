/*
 * Loads colorPrimary and colorAccent into MarkersPickingFrameView from the context's resources. No
 * views are bound, so unbind has nothing to clear.
 */
package ch.dorvovel.discharge.ui.process.markers;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.Unbinder;

import ch.dorvovel.discharge.R;

public class MarkersPickingFrameView_ViewBinding implements Unbinder {
  private MarkersPickingFrameView_ViewBinding(MarkersPickingFrameView target, Context context) {
    target.colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary);
    target.colorAccent = ContextCompat.getColor(context, R.color.colorAccent);
  }

  /**
   * A view source is reduced to its context, so binding through a View reaches the same colour
   * lookup.
   */
  @Deprecated
  public MarkersPickingFrameView_ViewBinding(MarkersPickingFrameView target, View source) {
    this(target, source.getContext());
  }

  @Override
  public void unbind() {
  }
}
