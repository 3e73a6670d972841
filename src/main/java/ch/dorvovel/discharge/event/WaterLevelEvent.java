package ch.dorvovel.discharge.event;

public final class WaterLevelEvent {
    /**
     * Boxed Float, so a null humidity can be passed and returned.
     */
    private final Float humidity;

    public WaterLevelEvent(Float humidity) {
        this.humidity = humidity;
    }

    public final Float getWaterLevel() {
        return this.humidity;
    }
}
