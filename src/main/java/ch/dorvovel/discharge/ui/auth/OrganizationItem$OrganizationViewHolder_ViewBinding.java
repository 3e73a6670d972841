/*
 * Fills the organization view holder's icon and name fields from an item view by id, and unbind
 * nulls them again; there are no listeners to detach.
 */
package ch.dorvovel.discharge.ui.auth;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

import eu.davidea.flipview.FlipView;

public class OrganizationItem$OrganizationViewHolder_ViewBinding implements Unbinder {
  private OrganizationItem.OrganizationViewHolder target;

  public OrganizationItem$OrganizationViewHolder_ViewBinding(OrganizationItem.OrganizationViewHolder target,
      View source) {
    this.target = target;

    // Both views are looked up inside the item view passed as source.
    target.icon = Utils.findRequiredViewAsType(source, R.id.organization_icon, "field 'icon'", FlipView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.organization_name, "field 'name'", TextView.class);
  }

  @Override
  public void unbind() {
    OrganizationItem.OrganizationViewHolder target = this.target;
    // A second unbind call throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.name = null;
  }
}
