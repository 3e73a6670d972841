package ch.dorvovel.discharge.event;

public final class ProcessingProgressEvent {
    /**
     * Primitive float, so a progress value is always present, unlike the water level.
     */
    private final float progress;

    public ProcessingProgressEvent(float progress) {
        this.progress = progress;
    }

    public final float getProgress() {
        return this.progress;
    }
}
