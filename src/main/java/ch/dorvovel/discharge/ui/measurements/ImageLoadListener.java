package ch.dorvovel.discharge.ui.measurements;

import android.view.View;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.ui.helpers.Notifier;

/**
 * Shows an error over the image view from b() and hides the no-image placeholder from f_().
 */
final class ImageLoadListener extends com.c.a.a.d_2.d_3 {
	private MeasurementFragment fragment;
	
	ImageLoadListener(MeasurementFragment measurementFragment) {
		super();
		fragment = measurementFragment;
	}

	@Override
	public void b() {
		Notifier.showError(fragment.imageView, R.string.measurement_image_error);
	}

	@Override
	public void f_() {
		fragment.noImage.setVisibility(View.GONE);
	}
}
