package ch.dorvovel.dischargeprocessing;

/**
 * A callback used by the {@link DischargeProcessing} class.
 */
public interface ProcessingCallback {

    /**
     * Called when computation throws or native status is neither FINISHED nor CANCELLED.
     */
    void onError();

    void onStart();

    /**
     * @param progress  The current progress.
     */
    void onProgress(float progress);


    /**
     * Called when the task or native processing is cancelled.
     */
    void onCancelled();

    /**
     * @param data The returned data by the method called.
     */
    void onFinished(ProcessingResult data);

}
