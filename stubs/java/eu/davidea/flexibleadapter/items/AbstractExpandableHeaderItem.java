// Small working replacement of FlexibleAdapter 5.0, which Maven Central does not serve in a pre-AndroidX version.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A header that shows its sub items below it while expanded. As in FlexibleAdapter it starts
 * expanded and cannot be selected.
 */
public abstract class AbstractExpandableHeaderItem<VH extends RecyclerView.ViewHolder, S extends ISectionable>
        extends AbstractFlexibleItem<VH> implements IHeader<VH> {
    private boolean mExpanded = true;
    private final List<S> mSubItems = new ArrayList<>();

    public boolean isExpanded() { return mExpanded; }
    public void setExpanded(boolean expanded) { mExpanded = expanded; }
    @Override public boolean isSelectable() { return false; }
    public List<S> getSubItems() { return mSubItems; }
    public int getSubItemsCount() { return mSubItems.size(); }
    public int getSubItemPosition(S subItem) { return mSubItems.indexOf(subItem); }
    public void addSubItem(S subItem) { mSubItems.add(subItem); }
}
