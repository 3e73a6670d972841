/*
 * Deletes the fragment's pending video files once the undo snackbar closes by timing out, popping
 * the stack until it is empty, then refreshes the measurement list. Any other kind of dismissal
 * leaves the files in place.
 */
package ch.dorvovel.discharge.ui.measurements;

import android.support.design.widget.Snackbar;

final class PendingDeleteSnackbarCallback extends Snackbar.Callback {
	private MeasurementsFragment fragment;

	PendingDeleteSnackbarCallback(MeasurementsFragment measurementsFragment) {
		super();
		fragment = measurementsFragment;
	}

	@Override
	public void onDismissed(Snackbar snackbar, int event) {
		// Files are only deleted when the snackbar timed out without being undone
		if (event == DISMISS_EVENT_TIMEOUT) {
			super.onDismissed(snackbar, event);
			while (!fragment.videoFilesToDelete.isEmpty()) {
				fragment.videoFilesToDelete.pop().delete();
			}
			fragment.adapter.notifyDataSetChanged();
		}
	}
}
