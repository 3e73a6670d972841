/*
 * Handles the answer to a measurement request for the measurement screen. A successful response
 * with a body replaces the fragment's measurement and loads its image URL into the image view,
 * while a network failure or a missing URL shows the no-image placeholder.
 */
package ch.dorvovel.discharge.ui.measurements;

import android.view.View;

import ch.dorvovel.discharge.model.DischargeMeasurement;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class MeasurementImageCallback implements Callback<DischargeMeasurement> {
	private MeasurementFragment fragment;

	MeasurementImageCallback(MeasurementFragment measurementFragment) {
		fragment = measurementFragment;
	}

	@Override
	public void onFailure(Call<DischargeMeasurement> call, Throwable t) {
		fragment.noImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResponse(Call<DischargeMeasurement> call, Response<DischargeMeasurement> response) {
		// An unsuccessful response or an empty body leaves the screen unchanged, so no placeholder
		// is shown in that case.
		if (response.isSuccessful() && response.body() != null) {
			fragment.measurement = response.body();
			if (fragment.measurement.getImageUrl() != null) {
				fragment.imageView.setImage(com.davemorrissey.labs.subscaleview.ImageSource.uri(fragment.measurement.getImageUrl()));
				fragment.imageView.setMeasurement(fragment.measurement);
			} else {
				fragment.noImage.setVisibility(View.VISIBLE);
			}
		}
	}
}
