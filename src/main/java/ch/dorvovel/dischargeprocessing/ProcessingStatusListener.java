package ch.dorvovel.dischargeprocessing;

/**
 * onStatus is called on the main thread, including once right after registration.
 */
public interface ProcessingStatusListener {

    /**
     * @param status Sent when the {@link DischargeProcessing} status is updated.
     */
    void onStatus(@ProcessingStatus int status);

}
