// Small working replacement of FlexibleAdapter 5.0, which Maven Central does not serve in a pre-AndroidX version.
package eu.davidea.flexibleadapter.helpers;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Runs a contextual action mode while items are selected: a long click starts it in multi
 * selection, and it ends when nothing is selected any more, going back to the default mode.
 */
public class ActionModeHelper implements ActionMode.Callback {
    private final FlexibleAdapter mAdapter;
    private final int mCabMenu;
    private final ActionMode.Callback mCallback;
    private int mDefaultMode = FlexibleAdapter.MODE_IDLE;
    private boolean mDisableSwipe, mSwipeDisabledByHelper;
    protected ActionMode mActionMode;

    public ActionModeHelper(FlexibleAdapter adapter, int cabMenu, ActionMode.Callback callback) {
        mAdapter = adapter;
        mCabMenu = cabMenu;
        mCallback = callback;
    }

    /** As in FlexibleAdapter, only MODE_IDLE and MODE_SINGLE are taken; multi selection is the action mode's own. */
    public ActionModeHelper withDefaultMode(int defaultMode) {
        if (defaultMode == FlexibleAdapter.MODE_IDLE || defaultMode == FlexibleAdapter.MODE_SINGLE) mDefaultMode = defaultMode;
        return this;
    }

    public ActionModeHelper disableSwipeOnActionMode(boolean disableSwipe) {
        mDisableSwipe = disableSwipe;
        return this;
    }

    /** @return true when the click toggled the selection */
    public boolean onClick(int position) {
        if (position < 0) return false;
        toggleSelection(position);
        return true;
    }

    public ActionMode onLongClick(AppCompatActivity activity, int position) {
        if (mActionMode == null) mActionMode = activity.startSupportActionMode(this);
        toggleSelection(position);
        return mActionMode;
    }

    private void toggleSelection(int position) {
        if (position >= 0 && (mAdapter.getMode() == FlexibleAdapter.MODE_MULTI
                || mAdapter.getMode() == FlexibleAdapter.MODE_SINGLE && !mAdapter.isSelected(position))) {
            mAdapter.toggleSelection(position);
        }
        if (mActionMode == null) return;
        int count = mAdapter.getSelectedItemCount();
        if (count == 0) {
            mActionMode.finish();
        } else {
            updateContextTitle(count);
        }
    }

    public void updateContextTitle(int count) {
        if (mActionMode != null) mActionMode.setTitle(String.valueOf(count));
    }

    /** Starts the action mode again, if needed, for a selection restored by an undo. */
    public void restoreSelection(AppCompatActivity activity) {
        if (mAdapter.getSelectedItemCount() > 0) onLongClick(activity, -1);
    }

    public boolean destroyActionModeIfCan() {
        if (mActionMode == null) return false;
        mActionMode.finish();
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(mCabMenu, menu);
        mAdapter.setMode(FlexibleAdapter.MODE_MULTI);
        if (mDisableSwipe && mAdapter.isSwipeEnabled()) {
            mSwipeDisabledByHelper = true;
            mAdapter.setSwipeEnabled(false);
        }
        return mCallback == null || mCallback.onCreateActionMode(mode, menu);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return mCallback != null && mCallback.onPrepareActionMode(mode, menu);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean consumed = mCallback != null && mCallback.onActionItemClicked(mode, item);
        if (!consumed) mode.finish();
        return consumed;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mAdapter.setMode(mDefaultMode);
        mAdapter.clearSelection();
        mActionMode = null;
        if (mSwipeDisabledByHelper) {
            mSwipeDisabledByHelper = false;
            mAdapter.setSwipeEnabled(true);
        }
        if (mCallback != null) mCallback.onDestroyActionMode(mode);
    }
}
