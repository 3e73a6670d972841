package ch.dorvovel.discharge.errors;

import java.io.IOException;

/**
 * Extends IOException, so the IOException branch in MeasurementUploadJob.shouldReRunOnThrowable also covers it.
 */
public final class NetworkException extends IOException {
    public NetworkException(String message) {
        super(message);
    }
}
