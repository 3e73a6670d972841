package ch.dorvovel.discharge.event;

public final class DischargeEvent {
    /**
     * Boxed Float, so a null discharge can be carried, unlike ProcessingProgressEvent.
     */
    private final Float discharge;

    public DischargeEvent(Float discharge) {
        this.discharge = discharge;
    }

    public final Float getDischarge() {
        return this.discharge;
    }
}
