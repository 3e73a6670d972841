// Small working replacement of FlexibleAdapter 5.0, which Maven Central does not serve in a pre-AndroidX version.
package eu.davidea.viewholders;

import android.animation.Animator;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

/**
 * Passes clicks and long clicks of the row to the adapter's listeners. Swiping moves the front
 * view and uncovers the rear view of the side that it leaves.
 */
public class FlexibleViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {
    protected final FlexibleAdapter mAdapter;

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) { this(view, adapter, false); }

    /** stickyHeader is ignored: this replacement draws no sticky headers. */
    public FlexibleViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view);
        mAdapter = adapter;
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    public View getFrontView() { return itemView; }
    public View getRearLeftView() { return null; }
    public View getRearRightView() { return null; }
    public float getActivationElevation() { return 0f; }

    /** Hook for animating the row on scroll; this replacement does not animate on scroll. */
    public void scrollAnimators(List<Animator> animators) { }

    @Override
    public void onClick(View view) {
        int position = getAdapterPosition();
        if (position != RecyclerView.NO_POSITION && mAdapter.mItemClickListener != null
                && mAdapter.mItemClickListener.onItemClick(position)) {
            toggleActivation();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || mAdapter.mItemLongClickListener == null) {
            return false;
        }
        mAdapter.mItemLongClickListener.onItemLongClick(position);
        toggleActivation();
        return true;
    }

    /** Shows the selection state of the row: activated, and raised when it has an elevation. */
    protected void toggleActivation() {
        itemView.setActivated(mAdapter.isSelected(getAdapterPosition()));
        if (getActivationElevation() > 0) {
            ViewCompat.setElevation(itemView, itemView.isActivated() ? getActivationElevation() : 0);
        }
    }
}
