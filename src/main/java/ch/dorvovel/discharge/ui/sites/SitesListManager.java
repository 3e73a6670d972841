package ch.dorvovel.discharge.ui.sites;

import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.model.Organization;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.model.Unit;

import com.google.common.collect.TreeMultimap;
import com.google.common.collect.SortedSetMultimap;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Manager for a list of sites for the visual representation in the sites fragment list view. The
 * sites are structured in sections using the {@code unit} as parent. This manager provides access
 * to the {@link FlexibleAdapter} in it's member variable {@link #adapter} to it can be attached
 * to the layouts RecyclerView for visual representation. To refresh the adapter use {@link #clear}
 * and call {@link #populate} to update the manager and the adapter.
 */
public final class SitesListManager {
  private final com.amulyakhare.textdrawable.util.ColorGenerator colorGenerator = com.amulyakhare.textdrawable.util.ColorGenerator.DEFAULT;
  private FlexibleAdapter<SitesHeaderItem> adapter;
  private Location location;
  /**
   * These defaults apply until a distance sort recomputes them from the closest and farthest site.
   */
  private float minDistance = 0, maxDistance = 1000;
  private Comparator<SiteItem> nameComparator = new NameComparator();
  private Comparator<SiteItem> distanceComparator = new DistanceComparator();
  private List<SiteItem> siteItems = new ArrayList<>();
  /**
   * Keyed by unit id, with 0 reserved for the organization header. Insertion order is the header
   * order shown. Re-putting an existing key keeps its old position, so the order is fully rebuilt
   * only after clear().
   */
  private LinkedHashMap<Long, SitesHeaderItem> headerItems = new LinkedHashMap<>();
  /**
   * TreeMultimap keeps units per parent in a set ordered by the name comparator. Units under one
   * parent whose names are equal ignoring case count as one entry.
   */
  private SortedSetMultimap<Long, Unit> unitsByParent = TreeMultimap.create(Long::compareTo,
      SitesListManager::compareUnitsByName);
  private boolean sortByDistance;

  public SitesListManager(Object listener) {
    adapter = new FlexibleAdapter<>(null, listener);
  }

  private static int compareUnitsByName(Unit unitA, Unit unitB) {
    return unitA.getName().compareToIgnoreCase(unitB.getName());
  }

  /**
   * Walks depth-first, building titles such as "Org ‣ River ‣ Gauge". Only units where the user is
   * a member get a header, and a stale one is removed. Children are still visited, so a member
   * child of a non-member unit appears with its full path. A new header starts collapsed;
   * otherwise it keeps the earlier header's state.
   */
  private void addUnitHeader(Unit unit, String parent) {
    String unitName = parent + " \u2023 " + unit.getName();
    if (unit.getPermissions() != null && unit.getPermissions().isUnitMember) {
      SitesHeaderItem previousVersion = headerItems.get(unit.getId());
      SitesHeaderItem header = new SitesHeaderItem(unit.getId(), unitName);
      header.setExpanded(previousVersion != null && previousVersion.isExpanded());
      headerItems.put(unit.getId(), header);
    } else {
      headerItems.remove(unit.getId());
    }
    for (Unit child : unitsByParent.get(unit.getId())) {
      addUnitHeader(child, unitName);
    }
  }

  /**
   * Gets the underlying {@link FlexibleAdapter} managed by this manager.
   *
   * @return adapter
   */
  public FlexibleAdapter<SitesHeaderItem> getAdapter() {
    return adapter;
  }

  /**
   * This adds a new {@code location} to calculate the distance to this point for each site once
   * {@link #populate()} is called.
   *
   * @param location location
   */
  public void setLocation(Location location) {
    this.location = location;
  }

  /**
   * This adds to the manager a new filter to be applied to the list items what can be done when
   * typing in the fragments filter text field. This implementation will always produce valid values
   * when filtering a list of {@link SitesHeaderItem}s.
   *
   * @param newText search text
   */
  public void filter(String newText) {
    if (adapter.hasNewSearchText(newText)) {
      adapter.setSearchText(newText);
      List<SitesHeaderItem> filteredItems = new ArrayList<>(headerItems.values());
      adapter.filterItems(filteredItems, 200);
    }
  }

  /**
   * This method toggles the sorting method between <i>ByName</i> and <i>ByDistance</i>.
   *
   * @param sortByDistance {@code true} to sort by distance.
   */
  public void setSortByDistance(boolean sortByDistance) {
    this.sortByDistance = sortByDistance;
  }

  /**
   * Clears the entire collection of (header) items managed by this manager.
   */
  public void clear() {
    adapter.clear();
    siteItems.clear();
    headerItems.clear();
  }

  /**
   * Creates the entire structure of the site items from the {@link App}s current organization's
   * sites and units. This first structures all unit data in individual items and assigns them
   * to their parents before going over the sites and attaches them based on the unit they are
   * created under. Additionally, this adds a custom header item to
   * {@link #headerItems} for sites that have not been added to any unit,
   * groups those sites without unit into this custom header item and finally populates the collection
   * of headers to the {@link #adapter}.
   */
  public void populate() {
    Organization organization = App.getCurrentOrganization();
    siteItems.clear();
    unitsByParent.clear();
    // A header of a unit that is not in this organization goes, with the sites it held before.
    headerItems.keySet().removeIf(id -> id != 0L && organization.findUnit(id) == null);

    // Units are not directly created depending on their parent and the order they are created
    // in might have that child units are created before their parents exist. By adding all
    // items to the map, this problem gets solved in case of an arbitrary order of units in the
    // organization (parent, child) or (child, parent).
    for (Unit unit : organization.getUnits()) {
      // A unit whose parent does not resolve is filed under root key 0 and shows at top level.
      if (organization.findUnit(unit.getParentUnitId()) != null) {
        unitsByParent.put(unit.getParentUnitId(), unit);
      } else {
        unitsByParent.put(0L, unit);
      }
    }

    // Add the organization itself to sites without unit. By defining the key to be 0 we can later
    // attach sites without a unit to this header to display those results on a per organization
    // basis.
    if (organization.getPermissions() != null && organization.getPermissions().isUnitMember) {
      // The earlier header is read before it is replaced, so its expanded state survives. On the
      // first build the organization header starts expanded.
      SitesHeaderItem previousVersion = headerItems.get(0L);
      SitesHeaderItem header = new SitesHeaderItem(organization.getId(),
          organization.getName());
      if (previousVersion != null) {
        header.setExpanded(previousVersion.isExpanded());
      } else {
        header.setExpanded(true);
      }
      headerItems.put(0L, header);
    } else {
      headerItems.remove(0L);
    }

    // Layout the units hierarchically from top down
    for (Unit unit : unitsByParent.get(0L)) {
      addUnitHeader(unit, organization.getName());
    }

    // Wrap every site of the organization in an item
    for (Site site : organization.getSites()) {
      SiteItem item = new SiteItem(site);
      siteItems.add(item);
    }

    // min and max come from the first and last items of the ascending distance sort. They change
    // only in this branch.
    if (!siteItems.isEmpty()) {
      if (sortByDistance && location != null) {
        Collections.sort(siteItems, distanceComparator);
        minDistance = location.distanceTo(siteItems.get(0).getSite().getLocation());
        maxDistance =
            location.distanceTo(siteItems.get(siteItems.size() - 1).getSite().getLocation());
      } else {
        Collections.sort(siteItems, nameComparator);
      }
    }

    // The items get sorted before the headers are attached because every child added to the header
    // goes to the tail of the list and we would end up with an unsorted list if we attach the
    // headers first.
    for (SiteItem item : siteItems) {
      Site site = item.getSite();

      // Generate the drawable for the site before running through the
      // collection of units. The same drawable is used for every unit that has this site in its
      // list.
      Resources resources = App.getAppContext().getResources();
      float density = resources.getDisplayMetrics().density;

      String shortName = site.getName().substring(0, 1).toUpperCase();
      int siteColor = colorGenerator.getColor(site.getName());

      // Replace the name by the distance if there is a location to compute the distance
      if (sortByDistance && location != null) {
        // The distances of the sites range from minDistance to maxDistance
        float diameter = maxDistance - minDistance;
        float hueFreedom = 270;
        float saturation = 0.5f;
        float brightness = 0.85f;
        float hueOffset = 90;
        float hueScale = hueFreedom / diameter;
        float distance = location.distanceTo(site.getLocation());
        shortName = android.support.util.DischargeUtils.formatDistance(distance);

        // The distance is mapped to a hue between 90 and 360 degrees.
        siteColor = Color.HSVToColor(new float[] {
            (distance - minDistance) * hueScale + hueOffset, saturation, brightness
        });
      }

      // Longer labels get smaller text: 1 character gives 23, 5 characters give 15, then density
      // scales to pixels.
      float fontSize = 25 - (shortName.length() << 1);
      float textSize = fontSize * density;

      item.setIconDrawable(com.amulyakhare.textdrawable.TextDrawable
          .builder()
          .beginConfig()
          .fontSize((int) textSize)
          .endConfig()
          .buildRound(shortName, siteColor));

      // If a unit header has been defined, we can move on to use it and attach the item to it,
      // else it will be attached to the organization itself.
      Long[] unitIds = item.getSite().getUnitIds();
      // A site is added under every member unit it belongs to; its section header ends up as the
      // last match. Without the organization header, an unmatched site is shown nowhere.
      boolean isAttachedToOrganization = true;
      for (Long id : unitIds) {
        SitesHeaderItem unit = headerItems.get(id);
        if (unit != null) {
          item.setSectionHeader(unit);
          unit.addSubItem(item);
          isAttachedToOrganization = false;
        }
      }

      // If no unit has been found for the site, the item will be attached to the organization
      // header stored under key 0
      if (isAttachedToOrganization) {
        SitesHeaderItem unit = headerItems.get(0L);
        if (unit != null) {
          item.setSectionHeader(unit);
          unit.addSubItem(item);
        }
      }
    }

    // Headers without direct sites are dropped, even when a descendant has sites, since the path
    // is already in each title.
    Iterator<SitesHeaderItem> iterator = headerItems.values().iterator();
    while (iterator.hasNext()) {
      SitesHeaderItem header = iterator.next();
      if (header.getSubItemsCount() == 0) {
        iterator.remove();
      }
    }

    // A copy is passed, so later changes to headerItems do not alter the adapter's list.
    adapter.updateDataSet(new ArrayList<>(headerItems.values()));
  }

  /**
   * Orders by ascending distance to location, which must be non-null. populate only uses it after
   * checking that.
   */
  final class DistanceComparator implements Comparator {

    private DistanceComparator() {
      super();
    }

    @Override
    public int compare(Object o1, Object o2) {
      SiteItem si1 = (SiteItem) o1;
      SiteItem si2 = (SiteItem) o2;
      return (int) (location.distanceTo(si1.getSite().getLocation())
          - location.distanceTo(si2.getSite().getLocation()));
    }
  }

  /**
   * Case-insensitive name order, the same rule used for units.
   */
  final class NameComparator implements Comparator {

    private NameComparator() {
      super();
    }

    @Override
    public int compare(Object o1, Object o2) {
      SiteItem si1 = (SiteItem) o1;
      SiteItem si2 = (SiteItem) o2;
      return si1.getSite().getName().compareToIgnoreCase(si2.getSite().getName());
    }
  }
}
