// Small working replacement of FlexibleAdapter 5.0, which Maven Central does not serve in a pre-AndroidX version.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

public abstract class AbstractSectionableItem<VH extends RecyclerView.ViewHolder, T extends IHeader>
        extends AbstractFlexibleItem<VH> implements ISectionable<VH, T> {
    private T mHeader;

    public AbstractSectionableItem(T header) { mHeader = header; }
    @Override public T getHeader() { return mHeader; }
    @Override public void setHeader(T header) { mHeader = header; }
}
