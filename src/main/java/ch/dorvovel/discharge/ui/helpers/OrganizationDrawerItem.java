/*
 * A profile entry that remembers its depth in the organization tree and applies it as vertical
 * padding when bound. Its own view type keeps its views from being recycled for plain profiles.
 */
package ch.dorvovel.discharge.ui.helpers;

import ch.dorvovel.discharge.R;

import java.util.List;

public final class OrganizationDrawerItem extends com.mikepenz.materialdrawer.model.ProfileDrawerItem {

    private int depth = 1;

    @Override
    public final int getType() {
        return R.id.material_drawer_item_organization;
    }

    public final OrganizationDrawerItem setDepth(int depth) {
        this.depth = depth;
        return this;
    }

    @Override
    public final void bindView(com.mikepenz.materialdrawer.model.ProfileDrawerItem.ViewHolder viewHolder, List payloads) {
        // Padding is applied after the base binding so that the binding cannot overwrite it.
        super.bindView(viewHolder, payloads);

        // Changes for depth items
        com.mikepenz.materialdrawer.util.DrawerUIUtils.setDrawerVerticalPadding(viewHolder.itemView, depth);
    }
}
