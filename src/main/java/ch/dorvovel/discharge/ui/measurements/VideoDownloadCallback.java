/*
 * Fetches a measurement record and then downloads its video into the measurement's video file,
 * showing progress in the given dialog. Before the download, the record is stamped with the
 * current user and organization. A finished download marks the record synced, saves it, makes it
 * the current measurement and updates the activity's button icon and menu items. A request
 * failure, an unsuccessful response or a download error other than cancellation dismisses the
 * dialog and shows an error message with the error icon. Cancelling the dialog cancels the
 * download.
 */
package ch.dorvovel.discharge.ui.measurements;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.ui.helpers.Notifier;

import com.koushikdutta.ion.Ion;

import java.io.File;
import java.util.concurrent.CancellationException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class VideoDownloadCallback implements Callback<DischargeMeasurement> {
	private MeasurementActivity activity;
	private ProgressDialog progressDialog;

	VideoDownloadCallback(MeasurementActivity measurementActivity, ProgressDialog progressDialog) {
		activity = measurementActivity;
		this.progressDialog = progressDialog;
	}

	@Override
	public void onResponse(Call<DischargeMeasurement> call, Response<DischargeMeasurement> response) {
		if (response.isSuccessful() && response.body() != null) {
			activity.measurement = response.body();
			activity.measurement.setUsername(App.getCurrentUser().getUsername());
			activity.measurement.setOrganizationId(App.getCurrentOrganization().getId());

			com.koushikdutta.async.future.Future<File> download = Ion.with(activity)
					.load(activity.measurement.getVideoUrl())
					.progress((progress, max) -> updateProgress(progressDialog, progress, max))
					.write(activity.measurement.getVideoFile())
					.setCallback((e, videoFile) -> handleResult(progressDialog, e, videoFile));

			// The cancel listener is attached only after the download has started, because it
			// needs the download future to cancel.
			progressDialog.setOnCancelListener((dialogInterface) -> cancelDownload(download, dialogInterface));

		} else {
			progressDialog.dismiss();
			Notifier.showError(activity.mainLayout, R.string.msg_download_video_failed);
			activity.showFabIcon(R.drawable.ic_cloud_error_white_24dp, true);
		}
	}

	private static void updateProgress(ProgressDialog progressDialog, long progress, long max) {
		// Both byte counts are shown in units of 1024 bytes, e.g. a progress of 3145728 bytes
		// appears as 3072.
		progressDialog.setMax((int) max / 1024);
		progressDialog.setProgress((int) (progress / 1024));
	}

	private void handleResult(ProgressDialog progressDialog, Exception e, File videoFile) {
		progressDialog.dismiss();

		if (e != null) {
			// A cancelled download is not reported as an error
			if (!(e instanceof CancellationException)) {
				Notifier.showError(activity.mainLayout, R.string.msg_download_video_failed);
				activity.showFabIcon(R.drawable.ic_cloud_error_white_24dp, true);
			}
		} else {
			activity.measurement.setSyncStatusNetwork(2);
			activity.measurement.save();
			App.setCurrentMeasurement(activity.measurement);
			activity.showFabIcon(R.drawable.ic_cloud_done_white_24dp, true);
			// With the video now stored locally, download is hidden, delete is shown, and
			// reprocess is shown only if the measurement can be processed.
			activity.downloadVideoItem.setVisible(false);
			activity.deleteItem.setVisible(true);
			activity.reprocessItem.setVisible(activity.measurement.canBeProcessed());
		}
	}

	private static void cancelDownload(com.koushikdutta.async.future.Future<File> download, DialogInterface dialogInterface) {
		// If the cancellation reaches handleResult as a CancellationException, the dialog is
		// dismissed there without an error message.
		download.cancel();
	}

	@Override
	public void onFailure(Call<DischargeMeasurement> call, Throwable t) {
		progressDialog.dismiss();
		Notifier.showError(activity.mainLayout, R.string.msg_download_video_failed);
		activity.showFabIcon(R.drawable.ic_cloud_error_white_24dp, true);
	}
}
