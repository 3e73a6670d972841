package ch.dorvovel.discharge.event;

public final class TemperatureEvent {
    /**
     * Boxed Float, so a null temperature can be carried, unlike PressureEvent.
     */
    private final Float temperature;

    public TemperatureEvent(Float temperature) {
        this.temperature = temperature;
    }

    public final Float getTemperature() {
        return this.temperature;
    }
}
