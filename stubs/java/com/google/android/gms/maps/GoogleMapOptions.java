/*
 * Stand-in for GoogleMapOptions of Google Maps (com.google.android.gms:play-services-maps), which
 * Maven Central does not serve: the camera a new map starts with.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions {
    CameraPosition camera;

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    /** The plain map view has no zoom controls. */
    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }
}
