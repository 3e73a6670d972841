// Small working replacement of FlexibleAdapter 5.0, which Maven Central does not serve in a pre-AndroidX version.
package eu.davidea.flexibleadapter;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * RecyclerView adapter over a flat list of items. An expanded {@link AbstractExpandableHeaderItem}
 * is followed in the list by its visible sub items. The view type of an item is its layout.
 * Offers selection, filtering by search text, removal with undo, swiping, and endless loading
 * with a progress item at the end of the list.
 */
public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Selection modes. */
    public static final int MODE_IDLE = 0, MODE_SINGLE = 1, MODE_MULTI = 2;

    public interface OnItemClickListener {
        /** @return true to show the row's new selection state */
        boolean onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public interface OnItemSwipeListener {
        /** @param direction ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT */
        void onItemSwipe(int position, int direction);
        void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int actionState);
    }

    public interface OnUpdateListener {
        /** @param size number of items, not counting the progress item */
        void onUpdateEmptyView(int size);
    }

    public interface EndlessScrollListener {
        void noMoreLoad(int newItemsSize);
        void onLoadMore(int lastPosition, int currentPage);
    }

    public OnItemClickListener mItemClickListener;
    public OnItemLongClickListener mItemLongClickListener;
    private OnItemSwipeListener mItemSwipeListener;
    private OnUpdateListener mUpdateListener;
    private EndlessScrollListener mEndlessScrollListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private List<T> mItems;
    private final SparseArray<T> mTypeInstances = new SparseArray<>();
    private final TreeSet<Integer> mSelected = new TreeSet<>();
    private int mMode = MODE_IDLE;
    private String mSearchText = "";
    private final Map<AbstractExpandableHeaderItem, Boolean> mExpandedBeforeFilter = new IdentityHashMap<>();
    private List<T> mPendingFilter;
    private final Runnable mFilterRunnable = () -> filter(mPendingFilter);
    private final List<Removed<T>> mBin = new ArrayList<>();
    private boolean mPermanentDelete = true, mRestoreSelection;
    private boolean mSwipeEnabled, mAutoCollapseOnExpand, mAutoScrollOnExpand;
    private boolean mNotifyMove, mNotifyChange = true;
    private int mAnimateToLimit = 1000;
    private RecyclerView mRecyclerView;
    private ItemTouchHelper mTouchHelper;
    private T mProgressItem;
    private boolean mLoading;

    /** A removed item, kept until its removal is confirmed or undone. */
    private record Removed<T>(T item, int position, AbstractExpandableHeaderItem parent, int subIndex, boolean selected) { }

    /**
     * @param items     initial items, copied (may be null)
     * @param listeners an object implementing any of the listener interfaces of this class
     */
    public FlexibleAdapter(List<T> items, Object listeners) {
        mItems = items == null ? new ArrayList<>() : withSubItems(items);
        if (listeners instanceof OnItemClickListener) mItemClickListener = (OnItemClickListener) listeners;
        if (listeners instanceof OnItemLongClickListener) mItemLongClickListener = (OnItemLongClickListener) listeners;
        if (listeners instanceof OnItemSwipeListener) mItemSwipeListener = (OnItemSwipeListener) listeners;
        if (listeners instanceof OnUpdateListener) {
            mUpdateListener = (OnUpdateListener) listeners;
            updateEmptyView();
        }
    }

    // ---- RecyclerView.Adapter

    @Override public int getItemCount() { return mItems.size(); }

    @Override
    public int getItemViewType(int position) {
        T item = mItems.get(position);
        mTypeInstances.put(item.getLayoutRes(), item);
        return item.getLayoutRes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return mTypeInstances.get(viewType).createViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        holder.itemView.setActivated(isSelected(position));
        mItems.get(position).bindViewHolder(this, holder, position, payloads);
        onLoadMore(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        if (mSwipeEnabled) attachTouchHelper();
    }

    @Override public void onDetachedFromRecyclerView(RecyclerView recyclerView) { mRecyclerView = null; }

    // ---- Configuration

    /** Expanded items already show their sub items when they are set, so this only returns the adapter. */
    public FlexibleAdapter<T> expandItemsAtStartUp() { return this; }

    public FlexibleAdapter<T> setSwipeEnabled(boolean swipeEnabled) {
        mSwipeEnabled = swipeEnabled;
        if (swipeEnabled && mRecyclerView != null) attachTouchHelper();
        return this;
    }

    public boolean isSwipeEnabled() { return mSwipeEnabled; }

    public FlexibleAdapter<T> setAutoCollapseOnExpand(boolean collapseOnExpand) {
        mAutoCollapseOnExpand = collapseOnExpand;
        return this;
    }

    public FlexibleAdapter<T> setAutoScrollOnExpand(boolean scrollOnExpand) {
        mAutoScrollOnExpand = scrollOnExpand;
        return this;
    }

    /** Above this many items a filtered list is redrawn at once instead of animated. */
    public FlexibleAdapter<T> setAnimateToLimit(int limit) { mAnimateToLimit = limit; return this; }

    public FlexibleAdapter<T> setNotifyMoveOfFilteredItems(boolean notifyMove) {
        mNotifyMove = notifyMove;
        return this;
    }

    /** When true, rows kept by a filter are rebound too, e.g. to show the new highlight. */
    public FlexibleAdapter<T> setNotifyChangeOfUnfilteredItems(boolean notifyChange) {
        mNotifyChange = notifyChange;
        return this;
    }

    /** When false, removed items are kept until the removal is confirmed, so it can be undone. */
    public FlexibleAdapter<T> setPermanentDelete(boolean permanentDelete) {
        mPermanentDelete = permanentDelete;
        return this;
    }

    public FlexibleAdapter<T> setDisplayHeadersAtStartUp(boolean displayHeaders) {
        if (displayHeaders) showAllHeaders();
        return this;
    }

    /** Sticky headers are not drawn by this replacement: headers scroll with the list. */
    public FlexibleAdapter<T> setStickyHeaders(boolean sticky) { return this; }

    /** Sticky headers are not drawn by this replacement. */
    public FlexibleAdapter<T> setStickyHeaderElevation(int elevation) { return this; }

    // ---- Items

    public T getItem(int position) {
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    public int getGlobalPositionOf(IFlexible item) { return item == null ? -1 : mItems.indexOf(item); }

    public int getItemCountOfTypes(int... layoutResIds) {
        int count = 0;
        for (T item : mItems) {
            for (int type : layoutResIds) if (item.getLayoutRes() == type) count++;
        }
        return count;
    }

    public List<IHeader> getHeaderItems() {
        List<IHeader> headers = new ArrayList<>();
        for (T item : mItems) if (item instanceof IHeader) headers.add((IHeader) item);
        return headers;
    }

    /** Replaces all items; expanded items are followed by their visible sub items. */
    public void updateDataSet(List<T> items) {
        mItems = withSubItems(items);
        notifyDataSetChanged();
        updateEmptyView();
    }

    public void clear() {
        mItems.clear();
        mSelected.clear();
        notifyDataSetChanged();
        updateEmptyView();
    }

    public void addItem(int position, T item) {
        mItems.add(position, item);
        shiftSelection(position, 1);
        notifyItemInserted(position);
        updateEmptyView();
    }

    /** Inserts the header where the comparator sorts it among the current items. */
    @SuppressWarnings("unchecked")
    public void addSection(IHeader header, Comparator comparator) {
        List<Object> sorted = new ArrayList<>(mItems);
        sorted.add(header);
        Collections.sort(sorted, comparator);
        int position = 0;
        while (sorted.get(position) != header) position++;
        addItem(position, (T) header);
    }

    /**
     * Shows an item that is already the sub item at subPosition of the expandable item at
     * parentPosition, then notifies the parent with the payload.
     */
    public void addSubItem(int parentPosition, int subPosition, T item, boolean expandParent, Object payload) {
        AbstractExpandableHeaderItem parent = (AbstractExpandableHeaderItem) mItems.get(parentPosition);
        if (expandParent && !parent.isExpanded()) {
            expand(parentPosition);
        } else if (parent.isExpanded()) {
            int position = parentPosition + 1;
            for (int i = 0; i < subPosition; i++) {
                if (!((IFlexible) parent.getSubItems().get(i)).isHidden()) position++;
            }
            addItem(position, item);
        }
        if (payload != null) notifyItemChanged(parentPosition, payload);
    }

    /** Inserts the header of every sectionable item whose header is not in the list. */
    @SuppressWarnings("unchecked")
    public void showAllHeaders() {
        for (int i = 0; i < mItems.size(); i++) {
            T item = mItems.get(i);
            IHeader header = item instanceof ISectionable ? ((ISectionable) item).getHeader() : null;
            if (header != null && getGlobalPositionOf(header) < 0) addItem(i++, (T) header);
        }
    }

    /** Removes the items at the given positions, keeping them for undo unless deletes are permanent. */
    public void removeItems(List<Integer> positions) {
        List<Integer> descending = new ArrayList<>(positions);
        Collections.sort(descending, Collections.reverseOrder());
        for (int position : descending) {
            T item = getItem(position);
            if (item == null) continue;
            AbstractExpandableHeaderItem parent = getExpandableOf(item);
            int subIndex = parent == null ? -1 : indexOfSame(parent.getSubItems(), item);
            if (parent != null) parent.getSubItems().remove(subIndex);
            if (!mPermanentDelete) mBin.add(new Removed<>(item, position, parent, subIndex, isSelected(position)));
            mItems.remove(position);
            shiftSelection(position + 1, -1);
            notifyItemRemoved(position);
        }
        updateEmptyView();
    }

    public List<T> getDeletedItems() {
        List<T> items = new ArrayList<>();
        for (Removed<T> removed : mBin) items.add(removed.item());
        return items;
    }

    /** Puts the removed items back where they were, in the reverse order of their removal. */
    @SuppressWarnings("unchecked")
    public void restoreDeletedItems() {
        for (int i = mBin.size() - 1; i >= 0; i--) {
            Removed<T> removed = mBin.get(i);
            AbstractExpandableHeaderItem parent = removed.parent();
            if (parent != null) parent.getSubItems().add(Math.min(removed.subIndex(), parent.getSubItemsCount()), removed.item());
            if (parent == null || parent.isExpanded()) {
                int position = Math.min(removed.position(), mItems.size());
                mItems.add(position, removed.item());
                shiftSelection(position, 1);
                if (mRestoreSelection && removed.selected()) mSelected.add(position);
                notifyItemInserted(position);
            }
        }
        mBin.clear();
        updateEmptyView();
    }

    /** Forgets the removed items: their removal is final. */
    public void emptyBin() { mBin.clear(); }
    public void setRestoreSelectionOnUndo(boolean restoreSelection) { mRestoreSelection = restoreSelection; }
    public boolean isRestoreWithSelection() { return mRestoreSelection; }

    private int getMainItemCount() {
        return mItems.size() - (getGlobalPositionOf(mProgressItem) >= 0 ? 1 : 0);
    }

    private void updateEmptyView() {
        if (mUpdateListener != null) mUpdateListener.onUpdateEmptyView(getMainItemCount());
    }

    // ---- Expandable items

    public boolean isExpanded(int position) { return isExpanded(getItem(position)); }

    private static boolean isExpanded(IFlexible item) {
        return item instanceof AbstractExpandableHeaderItem && ((AbstractExpandableHeaderItem) item).isExpanded();
    }

    @SuppressWarnings("unchecked")
    private List<T> visibleSubItems(T item) {
        List<T> subItems = new ArrayList<>();
        for (Object subItem : ((AbstractExpandableHeaderItem) item).getSubItems()) {
            if (!((IFlexible) subItem).isHidden()) subItems.add((T) subItem);
        }
        return subItems;
    }

    private List<T> withSubItems(List<T> items) {
        List<T> list = new ArrayList<>();
        for (T item : items) {
            list.add(item);
            if (isExpanded(item)) list.addAll(visibleSubItems(item));
        }
        return list;
    }

    private AbstractExpandableHeaderItem getExpandableOf(T item) {
        for (T candidate : mItems) {
            if (candidate instanceof AbstractExpandableHeaderItem
                    && indexOfSame(((AbstractExpandableHeaderItem) candidate).getSubItems(), item) >= 0) {
                return (AbstractExpandableHeaderItem) candidate;
            }
        }
        return null;
    }

    private static int indexOfSame(List<?> list, Object object) {
        for (int i = 0; i < list.size(); i++) if (list.get(i) == object) return i;
        return -1;
    }

    public void expand(int position) {
        T item = getItem(position);
        if (!(item instanceof AbstractExpandableHeaderItem) || isExpanded(item)) return;
        if (mAutoCollapseOnExpand) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                int removed = i == position ? 0 : collapse(i);
                if (i < position) position -= removed;
            }
        }
        ((AbstractExpandableHeaderItem) item).setExpanded(true);
        List<T> subItems = visibleSubItems(item);
        mItems.addAll(position + 1, subItems);
        shiftSelection(position + 1, subItems.size());
        notifyItemRangeInserted(position + 1, subItems.size());
        if (mAutoScrollOnExpand && mRecyclerView != null && !subItems.isEmpty()
                && mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // Scrolls towards the last sub item, but no further than keeps the expanded item in view.
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int visible = layoutManager.findLastCompletelyVisibleItemPosition()
                    - layoutManager.findFirstCompletelyVisibleItemPosition();
            mRecyclerView.smoothScrollToPosition(position + Math.min(subItems.size(), Math.max(visible, 0)));
        }
    }

    /** @return the number of sub items hidden */
    public int collapse(int position) {
        T item = getItem(position);
        if (!isExpanded(item)) return 0;
        List<?> subItems = ((AbstractExpandableHeaderItem) item).getSubItems();
        int count = 0;
        while (position + 1 + count < mItems.size() && indexOfSame(subItems, mItems.get(position + 1 + count)) >= 0) {
            count++;
        }
        ((AbstractExpandableHeaderItem) item).setExpanded(false);
        mItems.subList(position + 1, position + 1 + count).clear();
        shiftSelection(position + 1 + count, -count);
        notifyItemRangeRemoved(position + 1, count);
        return count;
    }

    // ---- Selection

    public void setMode(int mode) {
        if (mMode == MODE_SINGLE && mode == MODE_IDLE) clearSelection();
        mMode = mode;
    }

    public int getMode() { return mMode; }
    public boolean isSelected(int position) { return mSelected.contains(position); }

    /** Changes the selection only; the caller updates the row. */
    public void toggleSelection(int position) {
        if (position < 0) return;
        if (mMode == MODE_SINGLE) clearSelection();
        if (!mSelected.remove(position)) mSelected.add(position);
    }

    public void selectAll() {
        for (int i = 0; i < mItems.size(); i++) if (mItems.get(i).isSelectable()) mSelected.add(i);
        notifyItemRangeChanged(0, mItems.size());
    }

    public void clearSelection() {
        List<Integer> selected = new ArrayList<>(mSelected);
        mSelected.clear();
        for (int position : selected) notifyItemChanged(position);
    }

    public int getSelectedItemCount() { return mSelected.size(); }
    public List<Integer> getSelectedPositions() { return new ArrayList<>(mSelected); }

    /** Moves the selected positions from 'from' on by delta; a negative delta first drops the removed range. */
    private void shiftSelection(int from, int delta) {
        if (delta < 0) mSelected.subSet(from + delta, from).clear();
        List<Integer> moved = new ArrayList<>(mSelected.tailSet(from));
        mSelected.removeAll(moved);
        for (int position : moved) mSelected.add(position + delta);
    }

    // ---- Filter

    public boolean hasSearchText() { return !mSearchText.isEmpty(); }
    public boolean hasNewSearchText(String newText) { return !mSearchText.equalsIgnoreCase(newText); }
    public String getSearchText() { return mSearchText; }

    /** Stored trimmed and lower-cased; this is the constraint passed to IFilterable.filter. */
    public void setSearchText(String searchText) {
        mSearchText = searchText == null ? "" : searchText.trim().toLowerCase(Locale.getDefault());
    }

    /**
     * After delay ms (a newer call cancels a pending one) shows those of unfilteredItems that match
     * the search text. An expandable item is shown, expanded, with its matching sub items when any
     * match; without search text every item is shown and expandable items get back their expanded
     * state from before the search.
     */
    public void filterItems(List<T> unfilteredItems, long delay) {
        mPendingFilter = unfilteredItems;
        mHandler.removeCallbacks(mFilterRunnable);
        mHandler.postDelayed(mFilterRunnable, delay);
    }

    private boolean matches(IFlexible item) {
        return !hasSearchText() || item instanceof IFilterable && ((IFilterable) item).filter(mSearchText);
    }

    private void filter(List<T> unfilteredItems) {
        List<T> filtered = new ArrayList<>();
        for (T item : unfilteredItems) {
            boolean show = matches(item);
            if (item instanceof AbstractExpandableHeaderItem) {
                AbstractExpandableHeaderItem header = (AbstractExpandableHeaderItem) item;
                boolean anySubItem = false;
                for (Object subItem : header.getSubItems()) {
                    ((IFlexible) subItem).setHidden(!matches((IFlexible) subItem));
                    anySubItem |= !((IFlexible) subItem).isHidden();
                }
                if (hasSearchText()) {
                    if (!mExpandedBeforeFilter.containsKey(header)) mExpandedBeforeFilter.put(header, header.isExpanded());
                    header.setExpanded(anySubItem);
                    show |= anySubItem;
                } else if (mExpandedBeforeFilter.containsKey(header)) {
                    header.setExpanded(mExpandedBeforeFilter.get(header));
                }
            }
            if (show) filtered.add(item);
        }
        if (!hasSearchText()) mExpandedBeforeFilter.clear();
        animateTo(withSubItems(filtered));
        updateEmptyView();
    }

    private void animateTo(final List<T> newItems) {
        final List<T> oldItems = mItems;
        mItems = newItems;
        if (Math.max(oldItems.size(), newItems.size()) > mAnimateToLimit) {
            notifyDataSetChanged();
            return;
        }
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override public int getOldListSize() { return oldItems.size(); }
            @Override public int getNewListSize() { return newItems.size(); }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return oldItems.get(oldPosition).equals(newItems.get(newPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) { return !mNotifyChange; }
        }, mNotifyMove).dispatchUpdatesTo(this);
    }

    // ---- Endless scroll

    /** When the last item is bound, progressItem is appended and the listener asked for more. */
    public FlexibleAdapter<T> setEndlessScrollListener(EndlessScrollListener listener, T progressItem) {
        mEndlessScrollListener = listener;
        return setEndlessProgressItem(progressItem);
    }

    /** A null item turns endless loading off. */
    public FlexibleAdapter<T> setEndlessProgressItem(T progressItem) {
        if (progressItem == null) hideProgressItem();
        mProgressItem = progressItem;
        return this;
    }

    public FlexibleAdapter<T> setLoadingMoreAtStartUp(boolean enable) {
        if (enable) mHandler.post(() -> onLoadMore(0));
        return this;
    }

    private void onLoadMore(int position) {
        if (mProgressItem == null || mLoading || position < mItems.size() - 1 || getItem(position) == mProgressItem) {
            return;
        }
        mLoading = true;
        // Posted: the list cannot change while the RecyclerView binds.
        mHandler.post(() -> {
            showProgressItem();
            // No page size is set, so the current page is always 0, as in FlexibleAdapter.
            if (mEndlessScrollListener != null) mEndlessScrollListener.onLoadMore(getMainItemCount(), 0);
        });
    }

    public void onLoadMoreComplete(List<T> newItems) { onLoadMoreComplete(newItems, 0); }

    /** Ends a load: the progress item goes after delay ms when nothing new came, and the new items are appended. */
    public void onLoadMoreComplete(List<T> newItems, long delay) {
        int size = newItems == null ? 0 : newItems.size();
        if (delay > 0 && size == 0) {
            mHandler.postDelayed(this::hideProgressItem, delay);
        } else {
            hideProgressItem();
        }
        for (int i = 0; i < size; i++) addItem(getMainItemCount(), newItems.get(i));
        mLoading = false;
        if (size == 0 && mEndlessScrollListener != null) mEndlessScrollListener.noMoreLoad(size);
    }

    private void showProgressItem() {
        if (mProgressItem != null && getGlobalPositionOf(mProgressItem) < 0) {
            mItems.add(mProgressItem);
            notifyItemInserted(mItems.size() - 1);
        }
    }

    private void hideProgressItem() {
        int position = getGlobalPositionOf(mProgressItem);
        if (position >= 0) {
            mItems.remove(position);
            shiftSelection(position + 1, -1);
            notifyItemRemoved(position);
        }
    }

    // ---- Swipe

    private void attachTouchHelper() {
        if (mTouchHelper == null) mTouchHelper = new ItemTouchHelper(new SwipeCallback());
        mTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    /** Shows the rear view that a swipe in this direction uncovers (none for 0). */
    private static void showRearView(FlexibleViewHolder holder, int direction) {
        if (holder.getRearLeftView() != null) {
            holder.getRearLeftView().setVisibility(direction == ItemTouchHelper.RIGHT ? View.VISIBLE : View.GONE);
        }
        if (holder.getRearRightView() != null) {
            holder.getRearRightView().setVisibility(direction == ItemTouchHelper.LEFT ? View.VISIBLE : View.GONE);
        }
    }

    private final class SwipeCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            T item = getItem(holder.getAdapterPosition());
            return makeMovementFlags(0, item != null && item.isSwipeable() ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0);
        }

        @Override public boolean isItemViewSwipeEnabled() { return mSwipeEnabled; }
        @Override public boolean isLongPressDragEnabled() { return false; }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            if (mItemSwipeListener != null) mItemSwipeListener.onItemSwipe(holder.getAdapterPosition(), direction);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
            super.onSelectedChanged(holder, actionState);
            if (mItemSwipeListener != null) mItemSwipeListener.onActionStateChanged(holder, actionState);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder holder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE || !(holder instanceof FlexibleViewHolder)) {
                super.onChildDraw(c, recyclerView, holder, dX, dY, actionState, isCurrentlyActive);
                return;
            }
            FlexibleViewHolder flexibleHolder = (FlexibleViewHolder) holder;
            showRearView(flexibleHolder, dX > 0 ? ItemTouchHelper.RIGHT : dX < 0 ? ItemTouchHelper.LEFT : 0);
            getDefaultUIUtil().onDraw(c, recyclerView, flexibleHolder.getFrontView(), dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            if (holder instanceof FlexibleViewHolder) {
                showRearView((FlexibleViewHolder) holder, 0);
                getDefaultUIUtil().clearView(((FlexibleViewHolder) holder).getFrontView());
            } else {
                super.clearView(recyclerView, holder);
            }
        }
    }
}
