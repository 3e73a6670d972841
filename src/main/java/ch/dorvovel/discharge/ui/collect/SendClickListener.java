/*
 * Runs the fragment's sendMeasurement() on a click; the debouncing base class ignores clicks that
 * arrive before it re-enables itself, so very quick repeated taps trigger a single send.
 */
package ch.dorvovel.discharge.ui.collect;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class SendClickListener extends DebouncingOnClickListener {

    private CollectLevelFragment_ViewBinding binding;
    private CollectLevelFragment fragment;

    SendClickListener(CollectLevelFragment_ViewBinding binding, CollectLevelFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public final void doClick(View view) {
        fragment.sendMeasurement();
    }
}
