package ch.dorvovel.discharge.ui.measurements;

import android.support.design.widget.FloatingActionButton;

/**
 * Visibility-change listener that puts the icon resource given at construction on the button it
 * receives.
 */
final class FabIconSetter extends FloatingActionButton.OnVisibilityChangedListener {
	private MeasurementActivity activity;
	private int iconRes;

	FabIconSetter(MeasurementActivity activity, int iconRes) {
		super();
		this.activity = activity;
		this.iconRes = iconRes;
	}

	@Override
	public void a(FloatingActionButton fab) {
		super.a(fab);
		fab.setImageResource(iconRes);
		fab.b();
	}
}
