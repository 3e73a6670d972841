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

import com.b.a.a.n;
import com.b.a.a.w;
import com.b.a.a.y;
import com.google.a.t;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public final class MeasurementUploadJob extends n {
    private Long measurementId;
    /**
     * Last attempt number passed to a(); b() sends it with the upload request.
     */
    private int attempt = 0;

    /**
     * @param context       a context
     * @param measurementId the local id of the measurement to upload
     */
    public MeasurementUploadJob(Context context, Long measurementId) {
        // The network requirement depends on the mobile sync preference
        super((PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preferences_sync_mobile", true)
                ? new w(500).a("NET", "D", String.valueOf(measurementId)).a("D" + measurementId).a()
                : new w(500).a("NET", "D", String.valueOf(measurementId)).a("D" + measurementId).b()).c());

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
    protected final y a(Throwable throwable, int attempt) {
        // Recorded before deciding, so the next b() run sends this attempt count.
        this.attempt = attempt;
        // Checked first: when j() is true, y.b is returned whatever the error.
        if (j()) {
            return y.b;
        } else if (throwable instanceof HttpException && ((HttpException) throwable).getResponse().code() >= 500) {
            // Only responses with code 500 or above get here; other HttpExceptions fall through to
            // y.b.
            return y.a(attempt, TimeUnit.SECONDS.toMillis(1));
        } else if (throwable instanceof IOException) {
            // NetworkException is an IOException, so it also takes this path.
            return y.a(attempt, TimeUnit.SECONDS.toMillis(1));
        } else {
            return y.b;
        }
    }

    // Marks the measurement as being synchronized
    @Override
    public final void a() {
        // A missing measurement is ignored here, while b() throws for the same case.
        DischargeMeasurement measurement = DischargeMeasurement.load(DischargeMeasurement.class, measurementId);
        if (measurement == null) {
            return;
        }

        // Status 1 marks the data part pending; b() uploads the data only while it is 1.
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
    public final void b() throws Throwable {
        DischargeMeasurement measurement = DischargeMeasurement.load(DischargeMeasurement.class, measurementId);
        if (measurement == null) {
            // Not an IOException or HttpException, so a() returns y.b for it.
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
            Call<com.google.a.w> uploadCall;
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
            Response<com.google.a.w> response = uploadCall.execute();

            // A successful response still counts as a failure when j() is true, and HttpException
            // is thrown.
            if (response.isSuccessful() && !j()) {
                t discharge = response.body().b("discharge");
                // A missing discharge keeps the current local value.
                if (discharge != null && !(discharge instanceof com.google.a.v)) {
                    measurement.setDischarge(discharge.e());
                }

                // The remote id assigned here also enables the photo upload below in this same
                // run.
                measurementId = response.body().b("measurement_id").f();
                measurement.setRemoteId(measurementId);
                measurement.setSyncStatusNetwork(2);

                // Saved before MeasurementSynced is posted, so receivers loading by id see status
                // 2.
                saveMeasurement(measurement);
                org.greenrobot.eventbus.c_2.a().e(new MeasurementSynced(measurement.getId()));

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
            Response<com.google.a.w> response = ApiClient.getInstance().getApiService().uploadMeasurementImage(
                    siteId,
                    measurementId,
                    requestFile
            ).execute();

            // Same rule as the data upload: success with j() true still throws.
            if (response.isSuccessful() && !j()) {
                measurement.setSyncStatusPhoto(2);
                saveMeasurement(measurement);
            } else {
                throw new HttpException(response);
            }
        }

        // Reached only when neither upload threw.
        android.support.a.a_2.a(l(), "measurement_uploaded");
    }

    @Override
    public final int c() {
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

                    org.greenrobot.eventbus.c_2.a().e(new MeasurementFailed(measurement.getId(), throwable));
                }

                // Saved in both branches, after the status change.
                saveMeasurement(measurement);
                break;
        }
    }
}
