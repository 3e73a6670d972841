package ch.dorvovel.discharge.event;

/**
 * Immutable event with a primitive int count, so a value is always present.
 */
public final class CountEvent {
    private final int count;

    public CountEvent(int count) {
        this.count = count;
    }

    public final int getCount() {
        return count;
    }
}
