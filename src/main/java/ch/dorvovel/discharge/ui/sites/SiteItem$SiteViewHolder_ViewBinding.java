/*
 * Connects each view field of a site list row holder to the matching child view of the row layout,
 * and later clears those fields. The constructor fills all eight fields at once; unbind may then
 * run a single time, after which the holder no longer references its views.
 */
package ch.dorvovel.discharge.ui.sites;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class SiteItem$SiteViewHolder_ViewBinding implements Unbinder {

  private SiteItem.SiteViewHolder target;

  public SiteItem$SiteViewHolder_ViewBinding(SiteItem.SiteViewHolder target, View source) {
    this.target = target;

    // Fails with an exception naming the field when the id is absent from the row or the view has
    // a different type.
    target.name = Utils.findRequiredViewAsType(source, R.id.site_name, "field 'name'", TextView.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.site_location, "field 'location'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.site_icon, "field 'icon'", ImageView.class);
    target.siteNotSynced = Utils
        .findRequiredViewAsType(source, R.id.site_not_synced_icon, "field 'siteNotSynced'", ImageView.class);
    target.frontView = Utils.findRequiredView(source, R.id.front_view, "field 'frontView'");
    target.rearLeftView = Utils.findRequiredView(source, R.id.rear_left_view, "field 'rearLeftView'");
    target.rearRightView = Utils.findRequiredView(source, R.id.rear_right_view, "field 'rearRightView'");
    target.rearForbiddenView = Utils
        .findRequiredView(source, R.id.rear_forbidden_view, "field 'rearForbiddenView'");
  }

  @Override
  public void unbind() {
    SiteItem.SiteViewHolder target = this.target;
    // A second unbind finds the target already cleared and throws instead of clearing twice.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.name = null;
    target.location = null;
    target.icon = null;
    target.siteNotSynced = null;
    target.frontView = null;
    target.rearLeftView = null;
    target.rearRightView = null;
    target.rearForbiddenView = null;
  }
}
