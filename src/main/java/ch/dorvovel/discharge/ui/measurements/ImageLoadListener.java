package ch.dorvovel.discharge.ui.measurements;

import android.view.View;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.ui.helpers.Notifier;

/**
 * Shows an error over the image view from onImageLoadError() and hides the no-image placeholder from onReady().
 */
final class ImageLoadListener extends com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView.DefaultOnImageEventListener {
	private MeasurementFragment fragment;
	
	ImageLoadListener(MeasurementFragment measurementFragment) {
		super();
		fragment = measurementFragment;
	}

	@Override
	public void onImageLoadError(Exception e) {
		Notifier.showError(fragment.imageView, R.string.measurement_image_error);
	}

	@Override
	public void onReady() {
		fragment.noImage.setVisibility(View.GONE);
	}
}
