/*
 * Shows one discharge measurement, taken from App.getCurrentMeasurement(), and lets the user act
 * on it through a floating action button, the options menu and dialogs. onCreate attaches the
 * bottom panel, frame, info and upload fragments. updateFab then picks the button's icon from
 * whether the measurement is cloud or local, whether it is processed, and its sync status;
 * onFabClick follows the same branches. Downloads and video uploads run as Retrofit calls behind
 * progress dialogs, and cancelling a dialog cancels its call. EventBus events move both buttons
 * with the sliding panel and reload the measurement when its sync status changes.
 */
package ch.dorvovel.discharge.ui.measurements;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.BuildInfo;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.MeasurementStatusEvent;
import ch.dorvovel.discharge.event.PanelTopEvent;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.model.Measurement;
import ch.dorvovel.discharge.network.ApiClient;
import ch.dorvovel.discharge.network.ProgressRequestBody;
import ch.dorvovel.discharge.network.response.UploadVideoResponse;
import ch.dorvovel.discharge.ui.helpers.BottomPanelFragment;
import ch.dorvovel.discharge.ui.helpers.DrawerActivity;
import ch.dorvovel.discharge.ui.helpers.MeasurementDetailFragment;
import ch.dorvovel.discharge.ui.helpers.Notifier;
import ch.dorvovel.discharge.ui.measure.MeasureActivity;
import ch.dorvovel.discharge.ui.process.DischargeProcessingActivity;
import ch.dorvovel.discharge.ui.process.markers.MarkersPickingActivity;
import ch.dorvovel.discharge.util.Float2DArray;
import ch.dorvovel.discharge.util.FloatArray;
import ch.dorvovel.discharge.util.IntArray;
import ch.dorvovel.discharge.util.LongArray;
import ch.dorvovel.discharge.util.NetworkUtil;

import com.google.common.base.Strings;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the ProgressListener of the upload request body, so onProgress receives the bytes sent
 * and moves the upload dialog.
 */
public class MeasurementActivity extends DrawerActivity implements ProgressRequestBody.ProgressListener {
    @BindView(R.id.fab) FloatingActionButton fab;
    @BindView(R.id.fab_measure) FloatingActionButton fabMeasure;
    @BindView(R.id.layout_main) ViewGroup mainLayout;
    @BindView(R.id.app_bar) AppBarLayout appBar;
    @BindDimen(R.dimen.fab_size_normal) float fabSizeNormal;
    @BindDimen(R.dimen.fab_elevation) float fabElevation;
    @BindDimen(R.dimen.fab_margin) float fabMargin;
    /**
     * Assigned in onCreateOptionsMenu and null until the menu has been created.
     */
    MenuItem downloadVideoItem, deleteItem, reprocessItem;
    /**
     * The measurement on screen; updateSyncStatus replaces it with a fresh load, and
     * UploadVideoCallback reads it through the outer instance.
     */
    DischargeMeasurement measurement;

    /**
     * Fragment with no view that performs uploads of processed measurements; after recreation it
     * is found again by its tag.
     */
    private MeasurementDetailFragment sendFragment;
    /**
     * Holds only the video-upload dialog, so that onProgress and UploadVideoCallback can reach it;
     * the download dialog is a local variable in downloadVideo.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurement);
        // The current measurement must be set before this activity starts, because the title lines
        // below dereference it without a check.
        measurement = App.getCurrentMeasurement();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(measurement.getSite().getName());
            getSupportActionBar().setSubtitle(measurement.toString());
        }

        // Each fragment is looked up by tag first, because after recreation the fragment manager
        // restores them and adding them again would duplicate them; all additions share one
        // transaction that is committed once.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        BottomPanelFragment bptf = (BottomPanelFragment) getSupportFragmentManager().findFragmentByTag("BottomPanelFragment");
        if (bptf == null) {
            transaction.add(R.id.fragment_container, BottomPanelFragment.newInstance(getString(R.string.examine_info_heading)), "BottomPanelFragment");
        }
        MeasurementFragment mf = (MeasurementFragment) getSupportFragmentManager().findFragmentByTag("MeasurementFragment");
        if (mf == null) {
            transaction.add(R.id.main_content, new MeasurementFragment(), "MeasurementFragment");
        }
        MeasurementInfoFragment mif = (MeasurementInfoFragment) getSupportFragmentManager().findFragmentByTag("MeasurementInfoFragment");
        if (mif == null) {
            transaction.add(R.id.panel_header, new MeasurementInfoFragment(), "MeasurementInfoFragment");
        }
        sendFragment = (MeasurementDetailFragment) getSupportFragmentManager().findFragmentByTag("SendDischargeFragment");
        if (sendFragment == null) {
            sendFragment = new MeasurementDetailFragment();
            // Added without a container id, so it has no view and serves only the upload.
            transaction.add(sendFragment, "SendDischargeFragment");
        }
        transaction.commit();

        // Binding must follow setContentView, since the views come from that layout, and must
        // precede updateFab, which uses fab.
        ButterKnife.bind(this);

        updateFab();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_measurement, menu);
        reprocessItem = menu.findItem(R.id.action_reprocess);
        // Reprocess appears only for a measurement that can be processed and already has results.
        reprocessItem.setVisible(measurement.canBeProcessed() && measurement.isProcessed());
        downloadVideoItem = menu.findItem(R.id.action_download_video);
        // Download appears only for a user allowed to create measurements, on a local measurement
        // whose video file is missing but whose video URL is known.
        downloadVideoItem.setVisible(App.getCurrentOrganization().getPermissions().canCreateMeasurements() && !measurement.isCloudMeasurement()
                && !measurement.getVideoFile().exists() && measurement.getVideoUrl() != null);
        deleteItem = menu.findItem(R.id.action_delete);
        // Cloud measurements cannot be deleted from here.
        deleteItem.setVisible(!measurement.isCloudMeasurement());
        return true;
    }

    /**
     * The fab's tag remembers the icon last requested, so repeated calls with the same icon, as
     * from onResume and updateSyncStatus, do nothing; the boxed Integer compares by value.
     */
    void showFabIcon(int icon, boolean animate) {
        if (fab.getTag() != null && fab.getTag().equals(icon)) {
            return;
        }
        fab.setTag(icon);
        if (animate) {
            // When animated, the button is hidden and the icon is handed to a FabIconSetter as the
            // hide listener instead of being swapped in place.
            fab.hide(new FabIconSetter(MeasurementActivity.this, icon));
        } else {
            fab.setImageResource(icon);
        }
    }

    /**
     * Cloud: the download icon if the user may create measurements and a video URL exists,
     * otherwise hidden. Local and processed: an icon chosen by sync status, where a status outside
     * the four cases leaves the button as it was. Local and unprocessed: the processing icon
     * without animation for users who may create measurements, otherwise hidden.
     */
    private void updateFab() {
        if (measurement.isCloudMeasurement()) {
            if (App.getCurrentOrganization().getPermissions().canCreateMeasurements() && !Strings.isNullOrEmpty(measurement.getVideoUrl())) {
                showFabIcon(R.drawable.ic_cloud_download_white_24dp, true);
            } else {
                fab.hide();
            }
        } else {
            if (measurement.isProcessed()) {
                switch(measurement.getSyncStatus()) {
                    case 0: // not uploaded yet
                        showFabIcon(R.drawable.ic_cloud_upload_white_24dp, true);
                        break;
                    case 1: // upload pending
                        showFabIcon(R.drawable.ic_cloud_pending_white_24dp, true);
                        break;
                    case 2: // uploaded
                        showFabIcon(R.drawable.ic_cloud_done_white_24dp, true);
                        break;
                    case -1: // upload failed
                        showFabIcon(R.drawable.ic_cloud_error_white_24dp, true);
                        break;
                }
            } else {
                if (App.getCurrentOrganization().getPermissions().canCreateMeasurements()) {
                    showFabIcon(R.drawable.ic_memory_white_24dp, false);
                } else {
                    fab.hide();
                }
            }
        }
    }

    @OnClick(R.id.fab)
    protected void onFabClick() {
        // Follows the same branches as updateFab: cloud downloads the video, processed local
        // uploads through sendFragment, and unprocessed local opens processing.
        if (measurement.isCloudMeasurement()) {
            if (!Strings.isNullOrEmpty(measurement.getVideoUrl())) {
                downloadVideo();
            }
        } else {
            if (measurement.isProcessed()) {
                sendFragment.upload(measurement);
            } else {
                showProcessDialog();
            }
        }
    }

    @OnClick(R.id.fab_measure)
    protected void onFabMeasureClick() {
        startActivity(new Intent(MeasurementActivity.this, MeasureActivity.class));
    }

    /**
     * Cancelling the dialog fires its cancel listener, and that listener is what cancels the
     * download call.
     */
    private static void cancelProgressDialog(ProgressDialog progressDialog, DialogInterface dialog, int which) {
        progressDialog.cancel();
    }

    private static void cancelDownloadCall(Call call, DialogInterface dialog) {
        call.cancel();
    }

    /**
     * The toast text is built from toString before the files and the record are deleted; the
     * current measurement is then cleared and onBackPressed leaves for the measurement list.
     */
    private void deleteMeasurement(DialogInterface dialog, int which) {
        Toast.makeText(getApplicationContext(), getString(R.string.msg_measurement_deleted, measurement.toString()), Toast.LENGTH_LONG).show();
        measurement.deleteFiles();
        measurement.delete();
        App.setCurrentMeasurement(null);
        onBackPressed();
    }

    /**
     * Discards earlier results and resets sync statuses so the new results must be uploaded again,
     * then hands over to the processing screen.
     */
    private void reprocessMeasurement(DialogInterface dialog, int which) {
        measurement.clearProcessingResults();
        measurement.resetSyncStatuses();
        startActivity(new Intent(MeasurementActivity.this, DischargeProcessingActivity.class));
    }

    /**
     * Three outcomes: a notice when the measurement itself cannot be processed, a dialog
     * explaining the site's problem with an option to reprocess, or marker picking when both the
     * measurement and the site can be processed.
     */
    private void showProcessDialog() {
        if (!measurement.canBeProcessed()) {
            Notifier.showInfo(mainLayout, R.string.msg_measurement_processing_unavailable);
            return;
        }
        if (!measurement.getSite().canBeProcessed()) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_displacement_black_24dp)
                    .setTitle(R.string.msg_site_title)
                    .setPositiveButton(R.string.action_process_displacement, (d, w) -> reprocessMeasurement(d, w))
                    .setNegativeButton(R.string.action_cancel, null).create();
            // The first matching reason wins: an invalid profile, then no marker coordinates (not
            // calibrated), then a general message; the processing options text follows after a
            // blank line.
            dialog.setMessage(getString(
                    !measurement.getSite().isProfileValid()
                            ? R.string.msg_site_profile_invalid
                            : measurement.getSite().getMarkersCoordinates().length == 0
                            ? R.string.msg_site_not_calibrated
                            : R.string.msg_site_processing_unavailable
            ) + "\n\n" + getString(R.string.msg_site_processing_options)
            );
            dialog.show();
        } else {
            startActivity(new Intent(MeasurementActivity.this, MarkersPickingActivity.class));
        }
    }

    /**
     * Requires NetworkUtil to allow syncing. The video's folder is created first; the result of
     * mkdirs is ignored, and isDirectory covers both a new and an existing folder, showing the
     * error icon on failure.
     */
    private void downloadVideo() {
        if (!NetworkUtil.isSyncAllowed(getApplicationContext())) {
            Notifier.showInfo(mainLayout, R.string.msg_download_video_no_network);
            return;
        }
        // Stamps the current user and organization onto the measurement before the download
        // starts.
        measurement.setUsername(App.getCurrentUser().getUsername());
        measurement.setOrganizationId(App.getCurrentOrganization().getId());
        measurement.getVideoFile().getParentFile().mkdirs();
        if (!measurement.getVideoFile().getParentFile().isDirectory()) {
            Notifier.showError(mainLayout, R.string.msg_record_video_cannot_create_folder);
            showFabIcon(R.drawable.ic_cloud_error_white_24dp, true);
        } else {
            Call call = ApiClient.getInstance().getApiService().getMeasurement(measurement.getSite().getRemoteId(), measurement.getRemoteId());
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMax((int)(measurement.getVideoFile().length() / 1024L));
            progressDialog.setProgress(0);
            progressDialog.setProgressNumberFormat("%1d KB");
            progressDialog.setMessage(getString(R.string.msg_download_video_progress_message));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            // The Cancel button cancels the dialog, and the dialog's cancel listener cancels the
            // call; the back key does the same because the dialog is cancelable, while touches
            // outside it are ignored.
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getText(R.string.cancel), (d, w) -> cancelProgressDialog(progressDialog, d, w));
            progressDialog.setOnCancelListener((di) -> cancelDownloadCall(call, di));
            progressDialog.show();
            // The callback is given this local dialog, not the progressDialog field.
            call.enqueue(new VideoDownloadCallback(MeasurementActivity.this, progressDialog));
        }
    }

    /**
     * Cancels the upload dialog held in the field, whose cancel listener then cancels the upload
     * call.
     */
    private void cancelUpload(DialogInterface dialog, int which) {
        progressDialog.cancel();
    }

    private static void cancelUploadCall(Call<UploadVideoResponse> call, DialogInterface dialog) {
        call.cancel();
    }

    /**
     * Converts bytes sent to kilobytes to match the dialog's maximum: 3,145,728 bytes shows as
     * 3072.
     */
    @Override
    public final void onProgress(long progress) {
        progressDialog.setProgress((int)(progress / 1024L));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled case still falls through to super.onOptionsItemSelected, whose result is
        // returned.
        switch(item.getItemId()) {
            case R.id.action_delete: {
                new AlertDialog.Builder(this).setMessage(R.string.msg_measurement_delete_message)
                    .setIcon(R.drawable.ic_delete_black_36dp)
                    .setTitle(R.string.msg_measurement_delete_title)
                    .setPositiveButton(R.string.delete, (d, w) -> deleteMeasurement(d, w))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
                break;
            }
            case R.id.action_reprocess: {
                showProcessDialog();
                break;
            }
            case R.id.action_download_video: {
                downloadVideo();
                break;
            }
            case R.id.action_send_video: {
                // Sending needs the local video file and permission to sync.
                if (!measurement.getVideoFile().exists()) {
                    Notifier.showInfo(mainLayout, R.string.msg_measurement_debug_video_missing);
                } else if (!NetworkUtil.isSyncAllowed(getApplicationContext())) {
                    Notifier.showInfo(mainLayout, R.string.msg_send_video_no_network);
                } else {
                    // The body reports its upload progress to this activity's onProgress.
                    ProgressRequestBody videoBody = new ProgressRequestBody(MediaType.parse("video/mp4"), measurement.getVideoFile(), MeasurementActivity.this);
                    // Serializes only @Expose fields, with snake_case names and the custom array
                    // adapters; NaN and infinite floats are written instead of making Gson throw,
                    // and null fields are kept.
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(IntArray.class, new IntArray.IntArrayTypeAdapter())
                            .registerTypeAdapter(LongArray.class, new LongArray.LongArrayTypeAdapter())
                            .registerTypeAdapter(FloatArray.class, new FloatArray.FloatArrayTypeAdapter())
                            .registerTypeAdapter(Float2DArray.class, new Float2DArray.Float2DArrayTypeAdapter())
                            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                            .excludeFieldsWithoutExposeAnnotation().serializeSpecialFloatingPointValues().serializeNulls().create();
                    // The metadata part is one JSON object holding the measurement, its site and
                    // the device description built below.
                    JsonObject json = new JsonObject();
                    json.add("discharge_measurement", gson.toJsonTree(measurement));
                    json.add("site", gson.toJsonTree(measurement.getSite()));
                    final JsonObject device_info = new JsonObject();
                    device_info.addProperty("BRAND", android.os.Build.BRAND);
                    device_info.addProperty("MANUFACTURER", android.os.Build.MANUFACTURER);
                    device_info.addProperty("MODEL", android.os.Build.MODEL);
                    device_info.addProperty("PRODUCT", android.os.Build.PRODUCT);
                    device_info.addProperty("DEVICE", android.os.Build.DEVICE);
                    device_info.addProperty("BOARD", android.os.Build.BOARD);
                    device_info.addProperty("SERIAL", android.os.Build.SERIAL);
                    device_info.addProperty("BOOTLOADER", android.os.Build.BOOTLOADER);
                    device_info.addProperty("BUILD_NUMBER", android.os.Build.DISPLAY);
                    device_info.addProperty("ANDROID_VERSION", android.os.Build.VERSION.RELEASE);
                    device_info.addProperty("ANDROID_VERSION_INCREMENTAL", android.os.Build.VERSION.INCREMENTAL);
                    device_info.addProperty("ANDROID_SDK", android.os.Build.VERSION.SDK_INT);
                    device_info.addProperty("DISCHARGE_VERSION", "1.8.6");
                    device_info.addProperty("DISCHARGE_VERSION_CODE", 60);
                    device_info.addProperty("DISCHARGE_BUILD_DATE", BuildInfo.BUILD_TIME.toString());
                    device_info.addProperty("FINGERPRINT", android.os.Build.FINGERPRINT);
                    device_info.addProperty("HOST", android.os.Build.HOST);
                    device_info.addProperty("ID", android.os.Build.ID);
                    device_info.addProperty("TAGS", android.os.Build.TAGS);
                    // SUPPORTED_ABIS exists only from Lollipop (API 21); older devices report the
                    // two single ABI fields instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        device_info.addProperty("CPU_ABI", android.os.Build.CPU_ABI);
                        device_info.addProperty("CPU_ABI2", android.os.Build.CPU_ABI2);
                    } else {
                        device_info.addProperty("CPU_ABIS", Arrays.toString(android.os.Build.SUPPORTED_ABIS));
                    }
                    json.add("device_info", device_info);

                    // The JSON goes as one text part beside the video part, addressed by the
                    // remote ids of the site and the measurement.
                    Call<UploadVideoResponse> sendCall = ApiClient.getInstance().getApiService().uploadMeasurementVideo(
                            measurement.getSite().getRemoteId(),
                            RequestBody.create(MediaType.parse("multipart/form-data"), gson.toJson(json)),
                            videoBody,
                            measurement.getRemoteId());
                    // Stored in the field, unlike the download dialog, because onProgress and
                    // UploadVideoCallback update and dismiss it. Its maximum is in kilobytes: a
                    // 10,485,760-byte video gives 10240.
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMax((int)(measurement.getVideoFile().length() / 1024L));
                    progressDialog.setProgress(0);
                    progressDialog.setProgressNumberFormat("%1d KB");
                    progressDialog.setMessage(getString(R.string.msg_send_video_progress_message));
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getText(R.string.cancel), (d, w) -> cancelUpload(d, w));
                    progressDialog.setOnCancelListener((di) -> cancelUploadCall(sendCall, di));
                    progressDialog.show();
                    sendCall.enqueue(new UploadVideoCallback());
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always opens the measurement list through this intent action and does not call
        // super.
        startActivity(new Intent("ch.dorvovel.discharge.MEASUREMENTS"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the button on returning to this screen, since the measurement may have changed
        // while away, for example during processing.
        updateFab();
    }

    /**
     * Sticky, so EventBus delivers the last panel position as soon as the activity registers.
     * Before Lollipop the target y is the panel top minus half the button size and two margins;
     * from Lollipop it is the panel top minus half the elevation. Pre-Lollipop example with panel
     * top 1000, size 56, margin 16 and layout height 1200: y = 1000 - 28 - 32 = 940 and maxY =
     * 1200 - 56 - 64 = 1080, so y stays 940.
     */
    @Subscribe(sticky = true)
    public void onBottomPanelSlide(PanelTopEvent event) {
        float y = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                ? event.getPanelTop() - fabSizeNormal / 2 - fabMargin * 2
                : event.getPanelTop() - fabElevation / 2;
        float maxY = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                ? mainLayout.getHeight() - fabSizeNormal - fabMargin * 4
                : mainLayout.getHeight() - fabSizeNormal - fabMargin;
        // Capping at maxY keeps both buttons above the bottom of the layout when the panel is low.
        fab.setY(Math.min(y, maxY));
        fabMeasure.setY(Math.min(y, maxY));
    }

    /**
     * Runs on the main thread because it changes the button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateSyncStatus(MeasurementStatusEvent event) {
        // Events for other measurements are ignored; for this one the record is reloaded from
        // storage so the fab shows the new sync status.
        if (!measurement.getId().equals(event.getMeasurementId())) {
            return;
        }
        measurement = Measurement.load(DischargeMeasurement.class, event.getMeasurementId());
        updateFab();
    }

    /**
     * Closes the upload dialog in both outcomes; on success it stores the returned video and
     * debug-data URLs and saves the measurement.
     */
    final class UploadVideoCallback implements Callback<UploadVideoResponse> {
        private MeasurementActivity context = MeasurementActivity.this;

        @Override
        public final void onResponse(Call<UploadVideoResponse> call, Response<UploadVideoResponse> response) {
            context.progressDialog.dismiss();
            if (response.isSuccessful()) {
                context.measurement.setVideoUrl(response.body().videoUrl);
                context.measurement.setDebugDataUrl(response.body().debugDataUrl);
                context.measurement.save();
            } else {
                // A non-2xx reply shows an error and leaves the measurement unchanged.
                Notifier.ErrorSnackbar.makeError(context.mainLayout, R.string.msg_send_video_failed).show();
            }
        }

        @Override
        public final void onFailure(Call<UploadVideoResponse> call, Throwable t) {
            context.progressDialog.dismiss();
            // Network or conversion failures are shown with the text NetworkUtil derives from the
            // throwable.
            Notifier.ErrorSnackbar.makeError(context.mainLayout, NetworkUtil.getErrorMessage(context, t)).show();
        }
    }
}
