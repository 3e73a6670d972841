/*
 * Swaps a floating action button's icon while it is out of sight: once the hide finishes, it sets
 * the stored icon resource and shows the button again.
 */
package ch.dorvovel.discharge.ui.measurements;

import android.support.design.widget.FloatingActionButton;

final class FabIconSetter extends FloatingActionButton.OnVisibilityChangedListener {
	private MeasurementActivity activity;
	private int iconRes;

	FabIconSetter(MeasurementActivity activity, int iconRes) {
		super();
		this.activity = activity;
		this.iconRes = iconRes;
	}

	@Override
	public void onHidden(FloatingActionButton fab) {
		super.onHidden(fab);
		fab.setImageResource(iconRes);
		fab.show();
	}
}
