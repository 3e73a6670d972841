package ch.dorvovel.discharge.event;

/**
 * Immutable event with a primitive int count, so a value is always present.
 */
public final class ProcessingStatusEvent {
    private final int count;

    public ProcessingStatusEvent(int count) {
        this.count = count;
    }

    public final int getStatus() {
        return count;
    }
}
