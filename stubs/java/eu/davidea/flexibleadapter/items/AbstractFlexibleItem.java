// Small working replacement of FlexibleAdapter 5.0, which Maven Central does not serve in a pre-AndroidX version.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

public abstract class AbstractFlexibleItem<VH extends RecyclerView.ViewHolder> implements IFlexible<VH> {
    private boolean mHidden;

    @Override public boolean isHidden() { return mHidden; }
    @Override public void setHidden(boolean hidden) { mHidden = hidden; }
    @Override public boolean isSelectable() { return true; }
    @Override public boolean isSwipeable() { return false; }

    /** Dragging is not supported by this replacement; items only declare it. */
    public boolean isDraggable() { return false; }
}
