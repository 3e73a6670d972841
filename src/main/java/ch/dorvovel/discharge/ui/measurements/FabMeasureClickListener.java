/*
 * Forwards clicks on the measure floating action button to the measurement activity's
 * onFabMeasureClick, and the debouncing base listener discards rapid repeated clicks.
 */
package ch.dorvovel.discharge.ui.measurements;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class FabMeasureClickListener extends DebouncingOnClickListener {
	private MeasurementActivity_ViewBinding binding;
	private MeasurementActivity activity;

	FabMeasureClickListener(MeasurementActivity_ViewBinding binding, MeasurementActivity activity) {
		super();
		this.binding = binding;
		this.activity = activity;
	}

	@Override
	public void doClick(View view) {
		activity.onFabMeasureClick();
	}
}
