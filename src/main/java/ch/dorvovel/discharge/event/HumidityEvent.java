package ch.dorvovel.discharge.event;

public final class HumidityEvent {
    /**
     * Boxed Float, so a null humidity can be passed and returned.
     */
    private final Float humidity;

    public HumidityEvent(Float humidity) {
        this.humidity = humidity;
    }

    public final Float getHumidity() {
        return this.humidity;
    }
}
