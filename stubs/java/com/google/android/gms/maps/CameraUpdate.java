/*
 * Stand-in for CameraUpdate of Google Maps (com.google.android.gms:play-services-maps), which
 * Maven Central does not serve: a new camera target that keeps the current zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
