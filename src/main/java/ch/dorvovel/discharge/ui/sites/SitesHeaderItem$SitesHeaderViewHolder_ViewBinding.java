/*
 * Puts the header row's title, subtitle and expand arrow views into the view holder's fields, and
 * clears them again on unbind. The constructor fails at once if an id is missing or has the wrong
 * view type. unbind may run only once: it clears target, so a second call throws.
 */
package ch.dorvovel.discharge.ui.sites;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class SitesHeaderItem$SitesHeaderViewHolder_ViewBinding implements Unbinder {
  private SitesHeaderItem.SitesHeaderViewHolder target;

  public SitesHeaderItem$SitesHeaderViewHolder_ViewBinding(SitesHeaderItem.SitesHeaderViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.txt_org_name, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.txt_num_sites, "field 'subtitle'", TextView.class);
    target.imgExpand = Utils.findRequiredViewAsType(source, R.id.img_expand, "field 'imgExpand'", ImageView.class);
  }

  @Override
  public void unbind() {
    SitesHeaderItem.SitesHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes a repeated unbind hit the check above.
    this.target = null;

    target.title = null;
    target.subtitle = null;
    target.imgExpand = null;
  }
}
