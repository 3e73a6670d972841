package ch.dorvovel.dischargeprocessing;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Retention is SOURCE only, so the constants are not checked at runtime; onPostExecute treats
 * unknown values as errors.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ProcessingStatus {

    /* The ProcessingStatus provides integers representing the activity of the DischargeProcessing class.
     */

    /** Value representing a state of {@link ProcessingStatus}. */
    int ERROR = -1;

    /** Value representing a state of {@link ProcessingStatus}. */
    int READY = 0;

    /** Value representing a state of {@link ProcessingStatus}. */
    int PREPARING = 1;

    /** Value representing a state of {@link ProcessingStatus}. */
    int PROCESSING = 2;

    /** Value representing a state of {@link ProcessingStatus}. */
    int CANCELLING = 3;

    /** Value representing a state of {@link ProcessingStatus}. */
    int CANCELLED = 4;

    /** Value representing a state of {@link ProcessingStatus}. */
    int FINISHED = 5;

}
