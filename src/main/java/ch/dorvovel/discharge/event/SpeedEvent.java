package ch.dorvovel.discharge.event;

/**
 * Immutable event carrying one speed reading as a primitive float, so never null.
 */
public final class SpeedEvent {
    private final float speed;

    public SpeedEvent(float speed) {
        this.speed = speed;
    }

    public final float getSpeed() {
        return speed;
    }
}
