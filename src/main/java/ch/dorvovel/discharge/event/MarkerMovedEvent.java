package ch.dorvovel.discharge.event;

/**
 * Dispatched when the active marker moves on screen.
 */
public final class MarkerMovedEvent {
    private final float y;

    public MarkerMovedEvent(float x, float y, float radius) {
        this.y = y;
    }

    public final float getY() {
        return this.y;
    }
}
