/*
 * Forwards a debounced click to LevelPickingActivity.processVideo. The DebouncingOnClickListener
 * base calls doClick and ignores clicks that arrive too soon after an accepted one.
 */
package ch.dorvovel.discharge.ui.process.level;

import android.view.View;

final class ProcessVideoClickListener
        extends butterknife.internal.DebouncingOnClickListener {
    private LevelPickingActivity_ViewBinding binding;
    private LevelPickingActivity activity;

    ProcessVideoClickListener(LevelPickingActivity_ViewBinding binding, LevelPickingActivity activity) {
        super();
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public final void doClick(View view) {
        this.activity.processVideo();
    }
}
