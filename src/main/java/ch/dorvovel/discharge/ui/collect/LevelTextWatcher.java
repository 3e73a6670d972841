package ch.dorvovel.discharge.ui.collect;

import android.text.Editable;
import android.text.TextWatcher;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.WaterLevelEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Runs on every edit. A valid number updates the measurement; anything else clears the discharge
 * estimate and notifies subscribers that no level exists.
 */
final class LevelTextWatcher implements TextWatcher {

    private CollectLevelFragment fragment;

    LevelTextWatcher(CollectLevelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // Try to parse the level text to float
            final float level = Float.parseFloat(fragment.txtLevelValue.getText().toString());

            // Update measurement
            fragment.measurement.setLevel(level);
            // A new level invalidates earlier syncs, so statuses are reset before listeners are
            // notified.
            fragment.measurement.resetSyncStatuses();
            fragment.measurement.notifyStatusChanged();

            EventBus.getDefault().post(new WaterLevelEvent(level));

            fragment.fab.show();
        } catch (NumberFormatException nfe) {
            // Level is not a valid number

            // Show that the estimated discharge is not available
            fragment.txtDischargeValue.setText(R.string.level_estimated_discharge_not_available);

            // A null level tells subscribers that no valid level is set.
            EventBus.getDefault().post(new WaterLevelEvent(null));

            fragment.fab.hide();
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
