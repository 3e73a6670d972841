package ch.dorvovel.discharge.event;

/**
 * Immutable event with a primitive int status, so a value is always present.
 */
public final class ProcessingStatusEvent {
    private final int status;

    public ProcessingStatusEvent(int status) {
        this.status = status;
    }

    public final int getStatus() {
        return status;
    }
}
