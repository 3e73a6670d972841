package ch.dorvovel.discharge.event;

/**
 * Immutable event carrying one speed reading as a primitive float, so never null.
 */
public final class PanelTopEvent {
    private final float speed;

    public PanelTopEvent(float speed) {
        this.speed = speed;
    }

    public final float getPanelTop() {
        return speed;
    }
}
