// Small working replacement of FlexibleAdapter 5.0, which Maven Central does not serve in a pre-AndroidX version.
package eu.davidea.flexibleadapter.helpers;

import android.support.design.widget.Snackbar;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

/**
 * Performs an action on adapter items and shows a snackbar that can undo it. The listener confirms
 * the action when the snackbar goes without undo.
 */
public class UndoHelper extends Snackbar.Callback {
    /** Action that removes the items (the default); any other action leaves the items to the caller. */
    private static final int ACTION_REMOVE = 0;

    public interface OnActionListener {
        void onActionCanceled(int action, List<Integer> positions);
        void onActionConfirmed(int action, int event);
    }

    private final FlexibleAdapter mAdapter;
    private final OnActionListener mListener;
    private int mAction = ACTION_REMOVE;
    private List<Integer> mPositions;

    public UndoHelper(FlexibleAdapter adapter, OnActionListener listener) {
        mAdapter = adapter;
        mListener = listener;
    }

    public UndoHelper withAction(int action) { mAction = action; return this; }

    public Snackbar start(List<Integer> positions, View mainView, CharSequence message, CharSequence actionText, int duration) {
        mPositions = positions;
        Snackbar snackbar = Snackbar.make(mainView, message, duration).setAction(actionText, view -> {
            mListener.onActionCanceled(mAction, mPositions);
            mAdapter.emptyBin();
        });
        snackbar.addCallback(this);
        snackbar.show();
        if (mAction == ACTION_REMOVE) mAdapter.removeItems(positions);
        return snackbar;
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        // Undo was handled by the action. A snackbar replaced by the next one leaves the pending
        // removals to that one, so one confirmation or undo covers them all.
        if (event == DISMISS_EVENT_ACTION || event == DISMISS_EVENT_CONSECUTIVE) return;
        mListener.onActionConfirmed(mAction, event);
        mAdapter.emptyBin();
    }
}
