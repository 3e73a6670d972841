/*
 * Runs the processing screen. onCreate titles the bar from the current measurement and reuses or
 * adds the frame, info and bottom-panel fragments. When the frame view posts ImageViewReadyEvent,
 * the activity registers as status listener and starts a displacement-only or a full discharge
 * computation. Library callbacks are re-posted as EventBus events, and onProcessingStatusChanged
 * stores each status in processingStatus, which onFabClick reads to decide whether the fab starts,
 * cancels or opens the results. A non-null result is copied into the measurement and saved before
 * MeasurementActivity opens, and onDestroy cancels and releases the processing instance.
 */
package ch.dorvovel.discharge.ui.process;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.ProcessingStatusEvent;
import ch.dorvovel.discharge.event.ProcessingProgressEvent;
import ch.dorvovel.discharge.event.ImageViewReadyEvent;
import ch.dorvovel.discharge.event.PanelTopEvent;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.ui.helpers.BottomPanelFragment;
import ch.dorvovel.discharge.ui.helpers.DrawerActivity;
import ch.dorvovel.discharge.ui.measurements.MeasurementActivity;
import ch.dorvovel.dischargeprocessing.DischargeProcessing;
import ch.dorvovel.dischargeprocessing.ProcessingCallback;
import ch.dorvovel.dischargeprocessing.ProcessingResult;
import ch.dorvovel.dischargeprocessing.ProcessingStatus;
import ch.dorvovel.dischargeprocessing.ProcessingStatusListener;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the processing screen. It turns the processing library's status, progress and result
 * callbacks into ProcessingStatusEvent and ProcessingProgressEvent posts, so the fab and the info panel react through
 * the EventBus.
 */
public class DischargeProcessingActivity extends DrawerActivity implements ProcessingStatusListener, ProcessingCallback {

    /**
     * These views and the dimensions below stay unset until ButterKnife.bind(this) runs at the end
     * of onCreate; mainLayout's height caps the fab position in onBottomPanelSlide.
     */
    @BindView(R.id.layout_main)
    ViewGroup mainLayout;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.app_bar)
    AppBarLayout appBar;


    /**
     * Pixel values read by the binding through Resources.getDimension; they only feed the fab
     * position arithmetic.
     */
    @BindDimen(R.dimen.fab_margin)
    float fabMargin;
    @BindDimen(R.dimen.fab_size_normal)
    float fabSizeNormal;
    @BindDimen(R.dimen.fab_elevation)
    float fabElevation;


    /**
     * Looked up by tag in onCreate, so instances the FragmentManager restored after recreation are
     * reused instead of being added a second time.
     */
    private DischargeProcessingFragment processingFragment;
    private DischargeProcessingInfoFragment infoFragment;
    private BottomPanelFragment bottomPanel;
    // -1 error, 0 ready, 1 initializing, 2 processing, 3 canceling, 4 canceled, 5 done
    private int processingStatus = ProcessingStatus.READY;

    /**
     * Taken once from App in onCreate; startProcessing prepares this object and save writes the
     * results back into the same instance.
     */
    private DischargeMeasurement measurement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discharge_processing);

        measurement = App.getCurrentMeasurement();
        getSupportActionBar().setTitle(measurement.getSite().getName());
        getSupportActionBar().setSubtitle(measurement.toString());

        FragmentManager fm = getSupportFragmentManager();
        bottomPanel = (BottomPanelFragment) fm.findFragmentByTag("BottomPanelFragment");

        processingFragment = (DischargeProcessingFragment) fm.findFragmentByTag("DischargeProcessingFragment");
        infoFragment = (DischargeProcessingInfoFragment) fm.findFragmentByTag("DischargeProcessingInfoFragment");

        // If any fragment is missing, create new ones
        if ((processingFragment == null) || (bottomPanel == null) || (infoFragment == null)) {


            processingFragment = new DischargeProcessingFragment();
            // Picks the heading with the same canBeProcessed test that startProcessing uses to
            // choose the displacement-only branch.
            bottomPanel = BottomPanelFragment.newInstance(
                    getString(measurement.getSite().canBeProcessed() ? R.string.processing_info_heading_discharge : R.string.processing_info_heading_displacement)
            );
            infoFragment = new DischargeProcessingInfoFragment();

            // All three go in one transaction under the tags that the lookups above search for the
            // next time the activity is created.
            fm.beginTransaction()
                    .add(R.id.fragment_container, bottomPanel, "BottomPanelFragment")
                    .add(R.id.main_content, processingFragment, "DischargeProcessingFragment")
                    .add(R.id.panel_header, infoFragment, "DischargeProcessingInfoFragment")
                    .commit();
        }

        // Must follow setContentView, because the bound views are looked up in the inflated
        // layout; the binding also attaches the fab click listener.
        ButterKnife.bind(this);
    }

    @Override
    protected final boolean hasDrawer() {
        DischargeProcessing.getInstance().cancel();
        DischargeProcessing.release();
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The computation is cancelled before release() is called, so no run keeps going for a
        // screen that is gone.
        DischargeProcessing.getInstance().cancel();
        DischargeProcessing.release();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @OnClick(R.id.fab)
    protected void onFabClick() {

        // Only the last status received on the main thread counts; a click on PROCESSING asks for
        // cancellation, but the icon changes only when the library reports the new status. Values
        // not listed do nothing.
        switch (processingStatus) {
            case ProcessingStatus.READY:
                startProcessing();
                break;

            case ProcessingStatus.PREPARING:
            case ProcessingStatus.PROCESSING:
                DischargeProcessing.getInstance().cancel();
                break;

            case ProcessingStatus.CANCELLED:
                startProcessing();
                break;

            case ProcessingStatus.CANCELLING:
                // Ignore click event
                break;

            // The results are already saved by then, so this only opens the measurement screen
            // again.
            case ProcessingStatus.FINISHED:
                startActivity(new Intent(this, MeasurementActivity.class));
                break;

            case ProcessingStatus.ERROR:
                startProcessing();
                break;
        }
    }

    /**
     * Start processing computation
     */

    private void startProcessing() {
        // Example: a processable site whose level is still null takes this displacement branch,
        // since a full discharge run needs the level as input.
        if (!measurement.getSite().canBeProcessed() || measurement.getLevel() == null) {
            // Compute displacement
            measurement.initDisplacementCalculation();
            DischargeProcessing.getInstance().startDisplacementComputation(this);
        } else {
            // Compute full discharge
            if (measurement.initProcessing()) {
                // The level is passed as the computation's input, and this activity receives
                // progress, result, error and cancel callbacks.
                DischargeProcessing.getInstance().startFlowComputation(measurement.getLevel(), this);
            } else {
                // When initProcessing returns false, no run starts; posting ERROR shows the play
                // icon and the error text, so the next click retries.
                EventBus.getDefault().post(new ProcessingStatusEvent(ProcessingStatus.ERROR));
            }
        }
    }

    /**
     * DischargeProcessingFrameView posts ImageViewReadyEvent once its frame is set up. With the default
     * thread mode this runs on the poster's thread.
     */
    @Subscribe
    public void onImageViewReady(ImageViewReadyEvent event) {

        // Start processing
        DischargeProcessing.getInstance().addStatusListener(this);
        // The listener is added before the start so the statuses of this run reach onStatus; each
        // ImageViewReadyEvent repeats both calls.
        startProcessing();
    }

    /**
     * MAIN mode lets the handler touch the fab even when the status was posted from a library
     * callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProcessingStatusChanged(ProcessingStatusEvent event) {
        // Stored before the icon changes, so a click during the icon animation already acts on the
        // new status.
        processingStatus = event.getStatus();

        switch (processingStatus) {

            case ProcessingStatus.ERROR:
                setFabIcon(R.drawable.ic_play_arrow_white_24dp, true);
                break;

            case ProcessingStatus.PROCESSING:
            case ProcessingStatus.PREPARING:
                setFabIcon(R.drawable.ic_close_white_24dp, true);
                break;

            case ProcessingStatus.READY:
                setFabIcon(R.drawable.ic_play_arrow_white_24dp, true);
                break;

            case ProcessingStatus.FINISHED:
                setFabIcon(R.drawable.ic_done_white_24dp, true);
                break;

            case ProcessingStatus.CANCELLING:
                // With animate false the close icon is set at once, without the hide and show
                // animation.
                setFabIcon(R.drawable.ic_close_white_24dp, false);
                break;

            case ProcessingStatus.CANCELLED:
                setFabIcon(R.drawable.ic_play_arrow_white_24dp, true);
                break;
        }
    }

    /**
     * Sticky, so the last PanelTopEvent posted before registration is delivered on registering and
     * the fab starts in the right place.
     */
    @Subscribe(sticky = true)
    public void onBottomPanelSlide(PanelTopEvent event) {
        // Keep the fab icon on top of the bottom panel
        float yTranslate;
        float yMax;

        // Example with fab size 56 and margin 16: a panel top of 1000 gives 1000 - 28 - 32 = 940,
        // and a layout height of 1200 gives a limit of 1200 - 56 - 64 = 1080.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            yTranslate = event.getPanelTop() - fabSizeNormal / 2.0f - 2 * fabMargin;
            yMax = mainLayout.getHeight() - fabSizeNormal - 4 * fabMargin;
        } else {
            yTranslate = event.getPanelTop() - fabElevation / 2.0f;
            yMax = mainLayout.getHeight() - fabSizeNormal - fabMargin;
        }

        // The smaller value wins; with the numbers above, a panel top of 1300 gives 1240, so the
        // fab stops at 1080 instead of sliding below the layout.
        fab.setY(Math.min(yTranslate, yMax));
    }

    private void setFabIcon(int resId, boolean animate) {
        if (animate) {
            // The fab hides first, and SetFabIconListener sets the new icon and shows it again
            // once the hide has finished.
            fab.hide(new SetFabIconListener(this, resId));
        } else {
            fab.setImageResource(resId);
        }
    }

    /**
     * Apply the processing results to the current measurement and save it
     */

    private void save(ProcessingResult result) {
        // The processing date is the time the result arrives.
        measurement.setProcessedDate(new Date());

        // Each result array holds the value at index 0 and its error at index 1; a missing array
        // or entry becomes null instead of throwing.
        measurement.setLevel(valueAt(result.getWaterColumn(), 0));
        measurement.setLevelError(valueAt(result.getWaterColumn(), 1));
        measurement.setVelocity(valueAt(result.getMaxSurfaceVelocity(), 0));
        measurement.setVelocityError(valueAt(result.getMaxSurfaceVelocity(), 1));
        measurement.setDischarge(valueAt(result.getDischarge(), 0));
        measurement.setDischargeError(valueAt(result.getDischarge(), 1));
        measurement.setMeanSurfaceVelocity(valueAt(result.getMeanSurfaceVelocity(), 0));
        measurement.setMeanSurfaceVelocityError(valueAt(result.getMeanSurfaceVelocity(), 1));
        measurement.setBulkVelocity(valueAt(result.getBulkVelocity(), 0));
        measurement.setBulkVelocityError(valueAt(result.getBulkVelocity(), 1));
        measurement.setWetCrossSectionalArea(valueAt(result.getWetCrossSectionalArea(), 0));
        measurement.setWetCrossSectionalAreaError(valueAt(result.getWetCrossSectionalArea(), 1));
        measurement.setImageDisplacementField(result.getImageDisplacementField());
        measurement.setDisplacement(result.getMedianDisplacement());
        measurement.setPivWindowSize(result.getPivWindowSize());
        measurement.setPivWindowOffset(result.getPivWindowOffset());
        measurement.setSurfaceVelocityProfile(result.getSurfaceVelocityProfile());
        measurement.setTimeStep(result.getTimeStep());
        // The sync statuses are reset before save(), so the stored record carries the reset
        // statuses together with the new results.
        measurement.resetSyncStatuses();
        measurement.save();
        // Listeners are notified only after the measurement has been saved.
        measurement.notifyStatusChanged();

        android.support.util.DischargeUtils.logEvent(this, "processing_done");
    }

    // Value at the given index, or null if the array is missing or too short
    private static Float valueAt(float[] array, int index) {
        // A null array raises NullPointerException and a short one ArrayIndexOutOfBoundsException,
        // and both give null; for {3.2f} index 1 returns null, and for {3.2f, 0.4f} it returns
        // 0.4f.
        try {
            return array[index];
        } catch (Exception e) {
            return null;
        }
    }


    @Override
    public final void onProgress(float progress) {
        // The fraction is passed on unchanged; the info fragment turns it into a percentage.
        EventBus.getDefault().post(new ProcessingProgressEvent(progress));
    }


    @Override
    public final void onFinished(ProcessingResult result) {
        // A null result is treated like a library error and posts ERROR.
        if (result != null) {
            save(result);

            Toast.makeText(getApplicationContext(), R.string.msg_processing_results_saved, Toast.LENGTH_LONG).show();
            // Opened only after save has finished writing the measurement.
            startActivity(new Intent(this, MeasurementActivity.class));
        } else {
            EventBus.getDefault().post(new ProcessingStatusEvent(ProcessingStatus.ERROR));
        }
    }

    @Override
    public final void onStatus(int status) {
        // The raw status int is passed on; the activity and the info fragment both receive it on
        // the main thread.
        EventBus.getDefault().post(new ProcessingStatusEvent(status));
    }

    @Override
    public final void onError() {
        // Same event as a failed initProcessing, so both cases show the same screen state.
        EventBus.getDefault().post(new ProcessingStatusEvent(ProcessingStatus.ERROR));
    }

    @Override
    public final void onCancelled() {
        // Posts status 4 (canceled).
        EventBus.getDefault().post(new ProcessingStatusEvent(ProcessingStatus.CANCELLED));
    }
}
