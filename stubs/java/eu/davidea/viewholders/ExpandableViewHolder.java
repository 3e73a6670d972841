// Small working replacement of FlexibleAdapter 5.0, which Maven Central does not serve in a pre-AndroidX version.
package eu.davidea.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/** A click on the row expands or collapses its item. */
public class ExpandableViewHolder extends FlexibleViewHolder {

    public ExpandableViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view, adapter, stickyHeader);
    }

    protected void expandView(int position) { mAdapter.expand(position); }
    protected void collapseView(int position) { mAdapter.collapse(position); }

    @Override
    public void onClick(View view) {
        int position = getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            if (mAdapter.isExpanded(position)) {
                collapseView(position);
            } else {
                expandView(position);
            }
        }
        super.onClick(view);
    }
}
