package ch.dorvovel.discharge.event;

/**
 * Dispatched when the sync statuses of a measurement have changed.
 */
public final class MeasurementStatusEvent {
    private final Long id;
    private final int syncStatusNetwork;
    private final int syncStatusPhoto;

    public MeasurementStatusEvent(Long id, int syncStatusNetwork, int syncStatusSms, int syncStatusPhoto) {
        this.id = id;
        this.syncStatusNetwork = syncStatusNetwork;
        this.syncStatusPhoto = syncStatusPhoto;
    }

    public final Long getId() {
        return this.id;
    }

    public final Long getMeasurementId() {
        return this.id;
    }

    /**
     * Combines the network and photo statuses as Measurement.getSyncStatus does.
     */
    public final int getStatus() {
        if (syncStatusNetwork == 0) return 0;
        else if (syncStatusNetwork == -1 || syncStatusPhoto == -1) return -1;
        else if (syncStatusNetwork == 1 || syncStatusPhoto == 1) return 1;
        else return 2;
    }
}
