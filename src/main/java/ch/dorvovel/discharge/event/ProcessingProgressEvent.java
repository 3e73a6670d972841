package ch.dorvovel.discharge.event;

public final class ProcessingProgressEvent {
    /**
     * Primitive float, so a pressure value is always present, unlike humidity.
     */
    private final float pressure;

    public ProcessingProgressEvent(float pressure) {
        this.pressure = pressure;
    }

    public final float getProgress() {
        return this.pressure;
    }
}
