package ch.dorvovel.discharge.ui.sites;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.Site;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.IHolder;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.flexibleadapter.utils.DrawableUtils;
import eu.davidea.flexibleadapter.utils.FlexibleUtils;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * List row for one Site. It can be swiped but not dragged, is filtered by name, and is grouped
 * under a SitesHeaderItem.
 */
public final class SiteItem extends AbstractFlexibleItem implements IFilterable, IHolder, ISectionable {

  private Site site;
  private SitesHeaderItem sectionHeader;
  private Drawable iconDrawable;

  public SiteItem(Site site) {
    this.site = site;
  }

  public final Site getSite() {
    return site;
  }

  public final void setIconDrawable(Drawable iconDrawable) {
    this.iconDrawable = iconDrawable;
  }

  public final void setSectionHeader(SitesHeaderItem sectionHeader) {
    this.sectionHeader = sectionHeader;
  }

  /**
   * Two items are equal when they belong to the same header and show the same site.
   *
   * @param o the object you want to compare to
   * @return true if the 2 objects are considered equal, false otherwise.
   */
  @Override
  public final boolean equals(Object o) {
    // Identity is the pair (header, site id), so the same site under two headers gives two unequal
    // items. sectionHeader must be set before comparing.
    if (o instanceof SiteItem) {
      SiteItem inItem = (SiteItem) o;
      return sectionHeader.equals(inItem.sectionHeader) &&
          site.getId().equals(inItem.site.getId());
    }
    return false;
  }

  /**
   * Consistent with equals, from the same header and site id.
   */
  @Override
  public final int hashCode() {
    return java.util.Objects.hash(sectionHeader, site.getId());
  }

  @Override
  public final IHeader getHeader() {
    return sectionHeader;
  }

  @Override
  public final void setHeader(IHeader header) {
    // Only SitesHeaderItem headers are accepted; any other IHeader throws ClassCastException.
    this.sectionHeader = (SitesHeaderItem) header;
  }

  @Override
  public final int getLayoutRes() {
    return R.layout.item_site;
  }

  /**
   * Disable dragging
   *
   * @return false if this item is not draggable, true otherwise
   */
  @Override
  public final boolean isDraggable() {
    return false;
  }

  /**
   * Enable swiping
   *
   * @return false if this item is not swipeable, true otherwise
   */
  @Override
  public final boolean isSwipeable() {
    // Must stay true for the swipe handling in SitesFragment to be reached.
    return true;
  }

  /**
   * Used to search an item during filter.
   *
   * @param constraint search criteria
   * @return true if this item is matching the filter, false otherwise.
   */
  @Override
  public final boolean filter(String constraint) {
    // Only the site name is lower-cased and trimmed. The constraint is used as given, so matching
    // ignores case only when the constraint is already lower case.
    return site.getName().toLowerCase().trim().contains(constraint);
  }

  @Override
  public final Object getModel() {
    return site;
  }

  @Override
  public final void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
    SiteViewHolder siteHolder = (SiteViewHolder) holder;
    Context context = siteHolder.itemView.getContext();

    // Payloads for partial update
    if (payloads.size() == 0) {
      // Set background color (on Swiped item the color will disappear as this is a foreground view!).
      Drawable foreground = DrawableUtils.getSelectableBackgroundCompat(
          Color.WHITE,
          ContextCompat.getColor(context, R.color.material_color_grey_200),
          DrawableUtils.getColorControlHighlight(context));
      // The background is replaced only on a full bind with no payloads; partial updates keep the
      // existing one.
      DrawableUtils
          .setBackgroundCompat(siteHolder.itemView, foreground);
    }

    // With search text active, the matching part of the name is highlighted. Otherwise plain text
    // is set, which also clears an earlier highlight on a recycled view.
    if (adapter.hasSearchText()) {
      FlexibleUtils
          .highlightText(siteHolder.name, site.getName(), adapter.getSearchText());
    } else {
      siteHolder.name.setText(site.getName());
    }
    siteHolder.icon.setImageDrawable(iconDrawable);
    siteHolder.location.setText(site.locationDMS());

    siteHolder.siteNotSynced
        .setVisibility(site.isSynced() ? View.GONE : View.VISIBLE);

    // The forbidden rear view shows behind the row when the site disallows measurements, which is
    // the case where SitesFragment undoes the swipe.
    siteHolder.rearForbiddenView
        .setVisibility(site.getPermissions().canCreateMeasurements() ? View.GONE : View.VISIBLE);
  }

  @Override
  public final RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
    return new SiteViewHolder(view, adapter);
  }

  /**
   * FlexibleViewHolder uses the front and rear views returned below to draw the swipe.
   */
  public class SiteViewHolder extends FlexibleViewHolder {

    @BindView(R.id.site_name)
    TextView name;
    @BindView(R.id.site_location)
    TextView location;
    @BindView(R.id.site_icon)
    ImageView icon;
    @BindView(R.id.site_not_synced_icon)
    ImageView siteNotSynced;
    @BindView(R.id.front_view)
    View frontView;
    @BindView(R.id.rear_left_view)
    View rearLeftView;
    @BindView(R.id.rear_right_view)
    View rearRightView;
    @BindView(R.id.rear_forbidden_view)
    View rearForbiddenView;

    public SiteViewHolder(View view, FlexibleAdapter adapter) {
      super(view, adapter);
      ButterKnife.bind(this, itemView);
    }

    @Override
    public View getRearRightView() {
      return rearRightView;
    }

    @Override
    public View getRearLeftView() {
      return rearLeftView;
    }

    @Override
    public View getFrontView() {
      return frontView;
    }
  }
}
