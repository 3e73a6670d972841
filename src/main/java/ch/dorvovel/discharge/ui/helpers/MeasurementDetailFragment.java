/*
 * Starts the upload of one discharge measurement and reports its outcome to the user. upload()
 * stores the measurement and checks it. If its site has no remote id yet, it only shows a message.
 * If a sync status is already set, it opens MeasurementStatusDialog. Otherwise it queues a
 * MeasurementUploadJob. The dialog calls back onRetry or onCancel, which cancel this measurement's
 * tagged network jobs and reset its sync statuses. Between onStart and onStop the fragment
 * receives sticky EventBus events: status changes reload the stored measurement, and failure or
 * success events for its id are consumed and shown through Notifier.
 */
package ch.dorvovel.discharge.ui.helpers;

import android.view.View;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.errors.HttpException;
import ch.dorvovel.discharge.event.MeasurementFailed;
import ch.dorvovel.discharge.event.MeasurementStatusEvent;
import ch.dorvovel.discharge.event.MeasurementSynced;
import ch.dorvovel.discharge.jobs.MeasurementUploadJob;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.model.Measurement;
import ch.dorvovel.discharge.util.NetworkUtil;

import com.birbit.android.jobqueue.TagConstraint;

import org.greenrobot.eventbus.ThreadMode;

public class MeasurementDetailFragment extends android.support.v4.app.Fragment implements MeasurementStatusDialog.ActionListener {

    private DischargeMeasurement measurement;

    /**
     * The instance is retained so the measurement field survives activity recreation, and later
     * events can still be matched to it.
     */
    public MeasurementDetailFragment() {
        setRetainInstance(true);
    }

    /**
     * Prefers the parent fragment's root view, then the activity's main layout. If neither gives a
     * view, Notifier falls back to a toast.
     */
    private void showMessage(String message) {
        View parent = null;

        if (getParentFragment() != null) {
            parent = getParentFragment().getView();
        } else if (getActivity() != null) {
            parent = getActivity().findViewById(R.id.layout_main);
        }

        Notifier.showInfo(parent, message);
    }

    public final void upload(DischargeMeasurement measurement) {
        this.measurement = measurement;

        // With a negative site remote id, the user is told to upload the site first and no job is
        // queued.
        if (measurement.getSite().getRemoteId() < 0) {
            showMessage(getString(R.string.msg_measurement_upload_site_before_measurements));
        } else {
            // A nonzero sync status hands the choice to the dialog, whose onRetry or onCancel come
            // back to this fragment. Status 0 queues the job directly.
            if (measurement.getSyncStatus() != 0) {
                MeasurementStatusDialog dialog = new MeasurementStatusDialog();
                dialog.setListener(this);
                dialog.show(getFragmentManager(), "MeasurementStatusDialog");
            } else {
                App.getNetworkJobManager().addJobInBackground(new MeasurementUploadJob(getContext(), measurement.getId()));
            }
        }
    }

    @Override
    public final void onRetry(Measurement measurement) {
        // TagConstraint.ALL matches only jobs carrying all three tags, so jobs for other
        // measurements stay queued. After the reset, upload() re-evaluates the measurement, and
        // the cast relies on the dialog passing back a DischargeMeasurement.
        App.getNetworkJobManager().cancelJobsInBackground(null, TagConstraint.ALL, "NET", "D", String.valueOf(measurement.getId()));
        measurement.resetSyncStatuses();
        measurement.save();
        measurement.notifyStatusChanged();
        upload((DischargeMeasurement) measurement);
    }

    @Override
    public final void onCancel(Measurement measurement) {
        // Same cancel, reset and save as onRetry, but nothing is queued again.
        App.getNetworkJobManager().cancelJobsInBackground(null, TagConstraint.ALL, "NET", "D", String.valueOf(measurement.getId()));
        measurement.resetSyncStatuses();
        measurement.save();
        measurement.notifyStatusChanged();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void changeStatus(MeasurementStatusEvent event) {
        // Reloads from storage only when the event carries the held measurement's id, so later
        // checks in upload() see current data. Events for other ids are ignored.
        if (measurement != null && measurement.getId() != null && measurement.getId().equals(event.getId())) {
            measurement = Measurement.load(DischargeMeasurement.class, event.getId());
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop().
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDischargeNetworkFailed(MeasurementFailed failure) {
        // Sticky events can arrive on registration before upload() has set any measurement; there
        // is nothing to match them against then.
        if (measurement == null) {
            return;
        }

        if (measurement.getId().equals(failure.getId())) {
            String message;

            // Sticky events are delivered again on every register in onStart, so the event is
            // removed once handled to keep the error from reappearing.
            org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(failure);
            // HTTP failures build the message from the server response, passing the resource name
            // msg_measurement_upload_failed. Every other throwable goes through getErrorMessage.
            if (failure.getThrowable() instanceof HttpException) {
                message = NetworkUtil.getResponseErrorMessage(getContext(), ((HttpException) failure.getThrowable()).getResponse(),
                        "msg_measurement_upload_failed");
            } else {
                message = NetworkUtil.getErrorMessage(getContext(), failure.getThrowable());
            }

            View parent = null;

            if (getParentFragment() != null) {
                parent = getParentFragment().getView();
            } else if (getActivity() != null) {
                parent = getActivity().findViewById(R.id.layout_main);
            }

            Notifier.showError(parent, message);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDischargeNetworkSucceeded(MeasurementSynced success) {
        if (measurement == null) {
            return;
        }

        if (measurement.getId().equals(success.getId())) {
            // Removed for the same reason as a handled failure event, then shown as an info
            // message.
            org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(success);
            showMessage(getString(R.string.msg_measurement_upload_success));
        }
    }
}
