/*
 * Forwards a debounced click to LevelPickingActivity.uploadMeasurement together with the clicked
 * view. The DebouncingOnClickListener base calls doClick and ignores clicks that arrive too soon
 * after an accepted one. The castParam step fails for a view that is not a FloatingActionButton.
 */
package ch.dorvovel.discharge.ui.process.level;

import android.view.View;

import com.github.clans.fab.FloatingActionButton;

final class UploadMeasurementClickListener
        extends butterknife.internal.DebouncingOnClickListener {
    private LevelPickingActivity_ViewBinding binding;
    private LevelPickingActivity activity;

    UploadMeasurementClickListener(LevelPickingActivity_ViewBinding binding, LevelPickingActivity activity) {
        super();
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public final void doClick(View view) {
        // The clicked view goes through Utils.castParam with FloatingActionButton as target
        // type before reaching uploadMeasurement.
        this.activity.uploadMeasurement(butterknife.internal.Utils.castParam(view, "doClick", 0, "uploadMeasurement", 0, FloatingActionButton.class));
    }
}
