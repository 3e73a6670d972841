/*
 * Debounced click listener that calls closePanel on the given BottomPanelFragment;
 * DebouncingOnClickListener ignores further clicks until the current one has been handled.
 */
package ch.dorvovel.discharge.ui.helpers;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class PanelCloseListener extends DebouncingOnClickListener {

    private BottomPanelFragment_ViewBinding binding;
    private BottomPanelFragment fragment;

    PanelCloseListener(BottomPanelFragment_ViewBinding binding, BottomPanelFragment fragment) {
        super();
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public final void doClick(View node) {
        this.fragment.closePanel();
    }
}
