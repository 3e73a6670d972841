/*
 * Forwards fab clicks to MeasureActivity.start; the debouncing base class ignores further clicks
 * until the main thread re-enables it, so a fast double tap calls start once.
 */
package ch.dorvovel.discharge.ui.measure;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class StartClickListener extends DebouncingOnClickListener {
    private MeasureActivity_ViewBinding binding;
    private MeasureActivity activity;

    StartClickListener(MeasureActivity_ViewBinding binding, MeasureActivity activity) {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public final void doClick(View ignored) {
        activity.start();
    }
}
