/*
 * Immutable holder for one Location, rejected at construction if null.
 */
package ch.dorvovel.discharge.event;

import android.location.Location;

public final class LocationEvent {
    private final Location location;

    public LocationEvent(Location location) {
        // Fails fast on a null location, so getLocation() never returns null.
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(location, "location");
        this.location = location;
    }

    public final Location getLocation() {
        return this.location;
    }
}
