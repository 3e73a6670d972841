package ch.dorvovel.discharge.event;

/**
 * Dispatched when a measurement has finished synchronizing.
 */
public final class MeasurementSynced {
    private final Long id;

    /**
     * The local measurement id, boxed and stored unchecked, so null is accepted.
     */
    public MeasurementSynced(Long id) {
        this.id = id;
    }

    public final Long getId() {
        return this.id;
    }
}
