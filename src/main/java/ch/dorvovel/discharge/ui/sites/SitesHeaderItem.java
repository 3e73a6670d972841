/*
 * Expandable header for a group of SiteItem children in a FlexibleAdapter list. It shows the group
 * title, the number of children and an arrow whose angle reflects the expanded state. equals and
 * hashCode both use only headerId, so the adapter treats two headers with the same id and
 * different titles as one item. bindViewHolder sets the arrow angle directly, while the nested
 * view holder animates it when the adapter expands or collapses the group.
 */
package ch.dorvovel.discharge.ui.sites;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.List;

/**
 * This is the header of a group of children Sites.
 */
@SuppressWarnings("WeakerAccess")
public final class SitesHeaderItem extends AbstractExpandableHeaderItem
        <SitesHeaderItem.SitesHeaderViewHolder, SiteItem> {

    private Long headerId;
    private String headerTitle;


    public SitesHeaderItem(Long headerId, String headerTitle) {
        super();
        this.headerId = headerId;
        this.headerTitle = headerTitle;
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public final boolean equals(Object o) {
        if (o instanceof SitesHeaderItem) {
            SitesHeaderItem inItem = (SitesHeaderItem) o;
            // headerId must be non-null here and in hashCode, or a NullPointerException follows.
            return this.headerId.equals(inItem.headerId);
        }
        return false;
    }

    /**
     * Consistent with equals, which also uses only headerId.
     */
    @Override
    public final int hashCode() {
        return headerId.hashCode();
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.item_sites_header;
    }

    @Override
    public final SitesHeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new SitesHeaderViewHolder(view, adapter);
    }

    @Override
    public final void bindViewHolder(FlexibleAdapter adapter, SitesHeaderViewHolder holder,
                               int position, List payloads) {

        holder.title.setText(headerTitle);

        // The current child count fills the placeholder in the string resource, so three children
        // put 3 into the text; the count only refreshes when the row is rebound.
        String subtitle = App.getAppContext().getString(R.string.sites_num_sites, getSubItemsCount());
        holder.subtitle.setText(subtitle);

        // The fixed angle matches the end state of the expand and collapse animations, so a
        // recycled or rebound row shows the right arrow without animating.
        holder.imgExpand.setRotation(isExpanded() ? 180 : 0);
    }


    public class SitesHeaderViewHolder extends ExpandableViewHolder {

        @BindView(R.id.txt_org_name)
        TextView title;
        @BindView(R.id.txt_num_sites)
        TextView subtitle;
        @BindView(R.id.img_expand)
        ImageView imgExpand;

        public SitesHeaderViewHolder(View view, FlexibleAdapter adapter) {
            // The third argument marks this holder as a sticky header for FlexibleAdapter.
            super(view, adapter, true);
            // Binding runs after super, because ButterKnife looks the views up in itemView, which
            // the superclass constructor sets.
            ButterKnife.bind(this, itemView);
        }

        @Override
        public final float getActivationElevation() {
            // Elevation the header takes while it is activated.
            return 2.0f;
        }

        @Override
        protected final void expandView(int position) {
            // super expands the children in the adapter; the animation only turns the arrow from 0
            // to 180 degrees over 500 ms.
            super.expandView(position);

            // Creating the instance of ObjectAnimator
            ObjectAnimator animation = ObjectAnimator.ofFloat(imgExpand,
                    "rotation", 0f, 180f);

            // Set duration to half a second
            animation.setDuration(500);
            animation.start();
        }

        @Override
        protected final void collapseView(int position) {
            // Reverse of expandView: super collapses the children and the arrow turns from 180
            // back to 0 degrees.
            super.collapseView(position);

            // Creating the instance of ObjectAnimator
            ObjectAnimator animation = ObjectAnimator.ofFloat(imgExpand,
                    "rotation", 180f, 0f);

            // Set duration to half a second
            animation.setDuration(500);
            animation.start();
        }
    }
}
