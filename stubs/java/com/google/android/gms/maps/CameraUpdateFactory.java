/*
 * Stand-in for CameraUpdateFactory of Google Maps (com.google.android.gms:play-services-maps),
 * which Maven Central does not serve.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng);
    }
}
