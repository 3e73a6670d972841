package ch.dorvovel.discharge.event;

public final class PressureEvent {
    /**
     * Primitive float, so a pressure value is always present, unlike humidity.
     */
    private final float pressure;

    public PressureEvent(float pressure) {
        this.pressure = pressure;
    }

    public final float getPressure() {
        return this.pressure;
    }
}
