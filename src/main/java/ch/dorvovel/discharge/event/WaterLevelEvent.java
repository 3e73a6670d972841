package ch.dorvovel.discharge.event;

public final class WaterLevelEvent {
    /**
     * Boxed Float, so a null water level can be passed and returned.
     */
    private final Float waterLevel;

    public WaterLevelEvent(Float waterLevel) {
        this.waterLevel = waterLevel;
    }

    public final Float getWaterLevel() {
        return this.waterLevel;
    }
}
