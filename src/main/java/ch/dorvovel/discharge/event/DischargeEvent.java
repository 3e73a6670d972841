package ch.dorvovel.discharge.event;

public final class DischargeEvent {
    /**
     * Boxed Float, so a null temperature can be carried, unlike ProcessingProgressEvent.
     */
    private final Float temperature;

    public DischargeEvent(Float temperature) {
        this.temperature = temperature;
    }

    public final Float getDischarge() {
        return this.temperature;
    }
}
