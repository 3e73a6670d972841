package ch.dorvovel.discharge.jobs;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;
import android.util.Base64;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.errors.HttpException;
import ch.dorvovel.discharge.event.MeasurementFailed;
import ch.dorvovel.discharge.event.MeasurementSynced;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.network.ApiClient;
import ch.dorvovel.discharge.util.DischargeLib;

import android.support.util.DischargeUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public final class MeasurementUploadJob extends Job {
    private Long measurementId;
    /**
     * Last attempt number passed to shouldReRunOnThrowable(); onRun() sends it with the upload request.
     */
    private int attempt = 0;

    /**
     * @param context       a context
     * @param measurementId the local id of the measurement to upload
     */
    public MeasurementUploadJob(Context context, Long measurementId) {
        // The network requirement depends on the mobile sync preference
        super((PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preferences_sync_mobile", true)
                ? new Params(500).addTags("NET", "D", String.valueOf(measurementId)).singleInstanceBy("D" + measurementId).requireNetwork()
                : new Params(500).addTags("NET", "D", String.valueOf(measurementId)).singleInstanceBy("D" + measurementId).requireUnmeteredNetwork()).persist());

        // Only the id is kept, so each run reloads the measurement from the database.
        this.measurementId = measurementId;
    }

    /**
     * Updates the measurement and synchronizes with the ActiveMeasurement if necessary.
     */
    private static void saveMeasurement(DischargeMeasurement measurement) {
        measurement.save();

        // Keeps the app's current measurement in step with the saved one when they are equal.
        if (measurement.equals(App.getCurrentMeasurement())) {
            App.setCurrentMeasurement(measurement);
        }

        // Notified only after saving, so listeners see the persisted status.
        measurement.notifyStatusChanged();
    }

    // Called by the framework to determine how to deal with an exception
    @Override
    protected final RetryConstraint shouldReRunOnThrowable(Throwable throwable, int attempt, int maxRunCount) {
        // Recorded before deciding, so the next onRun() run sends this attempt count.
        this.attempt = attempt;
        // Checked first: when cancelled, CANCEL is returned whatever the error.
        if (isCancelled()) {
            return RetryConstraint.CANCEL;
        } else if (throwable instanceof HttpException && ((HttpException) throwable).getResponse().code() >= 500) {
            // Only responses with code 500 or above get here; other HttpExceptions fall through to
            // CANCEL.
            return RetryConstraint.createExponentialBackoff(attempt, TimeUnit.SECONDS.toMillis(1));
        } else if (throwable instanceof IOException) {
            // NetworkException is an IOException, so it also takes this path.
            return RetryConstraint.createExponentialBackoff(attempt, TimeUnit.SECONDS.toMillis(1));
        } else {
            return RetryConstraint.CANCEL;
        }
    }

    // Marks the measurement as being synchronized
    @Override
    public final void onAdded() {
        // A missing measurement is ignored here, while onRun() throws for the same case.
        DischargeMeasurement measurement = DischargeMeasurement.load(DischargeMeasurement.class, measurementId);
        if (measurement == null) {
            return;
        }

        // Status 1 marks the data part pending; onRun() uploads the data only while it is 1.
        measurement.setSyncStatusNetwork(1);
        // The photo is marked pending only if its file exists, so measurements without an image
        // never reach the image upload.
        if (measurement.getImageFile().exists()) {
            measurement.setSyncStatusPhoto(1);
        }
        measurement.setDateSent(new Date());

        saveMeasurement(measurement);
    }

    // Executes the job
    @Override
    public final void onRun() throws Throwable {
        DischargeMeasurement measurement = DischargeMeasurement.load(DischargeMeasurement.class, measurementId);
        if (measurement == null) {
            // Not an IOException or HttpException, so shouldReRunOnThrowable() returns CANCEL for it.
            throw new IllegalStateException();
        }

        // A random 8-byte nonce, base64 encoded; the "Response" header of the server is validated against it.
        String uuid = Base64.encodeToString(new SecureRandom().generateSeed(8), Base64.NO_WRAP);

        // getSite() must not be null here, since its remote id is read directly.
        Long siteId = measurement.getSite().getRemoteId();
        // This local shadows the field: it holds the remote id, which stays null until the first
        // successful upload.
        Long measurementId = measurement.getRemoteId();

        if (measurement.getSyncStatusNetwork() == 1) {
            Call<JsonObject> uploadCall;
            // No remote id yet means create; otherwise the existing server record is updated.
            if (measurementId == null) {
                uploadCall = ApiClient.getInstance().getApiService().uploadMeasurement(
                        uuid,
                        attempt,
                        siteId,
                        measurement);
            } else {
                uploadCall = ApiClient.getInstance().getApiService().updateMeasurement(
                        uuid,
                        attempt,
                        siteId,
                        measurementId,
                        measurement);
            }
            Response<JsonObject> response = uploadCall.execute();

            // A successful response still counts as a failure when cancelled, and HttpException
            // is thrown.
            if (response.isSuccessful() && !isCancelled()) {
                JsonElement discharge = response.body().get("discharge");
                // A missing discharge keeps the current local value.
                if (discharge != null && !(discharge instanceof JsonNull)) {
                    measurement.setDischarge(discharge.getAsFloat());
                }

                // The remote id assigned here also enables the photo upload below in this same
                // run.
                measurementId = response.body().get("measurement_id").getAsLong();
                measurement.setRemoteId(measurementId);
                measurement.setSyncStatusNetwork(2);

                // Saved before MeasurementSynced is posted, so receivers loading by id see status
                // 2.
                saveMeasurement(measurement);
                EventBus.getDefault().post(new MeasurementSynced(measurement.getId()));

                String token = response.headers().get("Response");
                // The token is stored only if it validates against this run's nonce; a failed
                // check does not fail the upload.
                if (DischargeLib.validateResponse(uuid, token)) {
                    App.getCurrentUser().setUserToken(token, measurement.getOrganizationId());
                    App.getCurrentUser().save();
                }
            } else {
                throw new HttpException(response);
            }
        }

        // Needs a remote id from this or an earlier run; without one the photo is skipped and
        // stays at status 1.
        if (measurementId != null && measurement.getSyncStatusPhoto() == 1) {
            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("image/jpeg"), measurement.getImageFile());
            Response<JsonObject> response = ApiClient.getInstance().getApiService().uploadMeasurementImage(
                    siteId,
                    measurementId,
                    requestFile
            ).execute();

            // Same rule as the data upload: success after cancellation still throws.
            if (response.isSuccessful() && !isCancelled()) {
                measurement.setSyncStatusPhoto(2);
                saveMeasurement(measurement);
            } else {
                throw new HttpException(response);
            }
        }

        // Reached only when neither upload threw.
        DischargeUtils.logEvent(getApplicationContext(), "measurement_uploaded");
    }

    @Override
    public final int getRetryLimit() {
        return 16;
    }

    // Called when the job is canceled
    @Override
    protected final void onCancel(int reason, Throwable throwable) {
        // Reasons 1 and 6 leave the measurement untouched.
        switch (reason) {
            case 1:
            case 6:
                return;
            default:
                DischargeMeasurement measurement = DischargeMeasurement.load(DischargeMeasurement.class, measurementId);
                if (measurement == null) {
                    return;
                }

                // Reason 3 resets pending parts to 0 and posts nothing; any other reason sets them
                // to -1 and posts MeasurementFailed. Parts already at 2 keep their status.
                if (reason == 3) {
                    if (measurement.getSyncStatusNetwork() == 1) {
                        measurement.setSyncStatusNetwork(0);
                    }
                    if (measurement.getSyncStatusPhoto() == 1) {
                        measurement.setSyncStatusPhoto(0);
                    }
                } else {
                    if (measurement.getSyncStatusNetwork() == 1) {
                        measurement.setSyncStatusNetwork(-1);
                    }
                    if (measurement.getSyncStatusPhoto() == 1) {
                        measurement.setSyncStatusPhoto(-1);
                    }

                    EventBus.getDefault().post(new MeasurementFailed(measurement.getId(), throwable));
                }

                // Saved in both branches, after the status change.
                saveMeasurement(measurement);
                break;
        }
    }
}
