package ch.dorvovel.discharge.ui.measurements;

import android.support.design.widget.Snackbar;

import java.io.File;

final class PendingDeleteSnackbarCallback extends Snackbar.Callback {
	private MeasurementsFragment fragment;

	PendingDeleteSnackbarCallback(MeasurementsFragment measurementsFragment) {
		super();
		fragment = measurementsFragment;
	}

	@Override
	public void onDismissed(Snackbar snackbar, int event) {
		// Files are only deleted when the snackbar timed out without being undone
		if (event == 2) {
			super.onDismissed(snackbar, event);
			// Pops every queued file, so the queue is empty afterwards even when a delete returns
			// false.
			while (!fragment.videoFilesToDelete.isEmpty()) {
				((File) fragment.videoFilesToDelete.pop()).delete();
			}
			fragment.adapter.notifyDataSetChanged();
		}
	}
}
