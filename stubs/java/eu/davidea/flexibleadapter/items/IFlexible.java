// Small working replacement of FlexibleAdapter 5.0, which Maven Central does not serve in a pre-AndroidX version.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public interface IFlexible<VH extends RecyclerView.ViewHolder> {
    boolean isHidden();
    void setHidden(boolean hidden);
    boolean isSelectable();
    boolean isSwipeable();

    /** Also the view type of the item. */
    int getLayoutRes();
    VH createViewHolder(View view, FlexibleAdapter adapter);
    void bindViewHolder(FlexibleAdapter adapter, VH holder, int position, List payloads);
}
