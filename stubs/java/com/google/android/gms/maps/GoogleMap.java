/*
 * Stand-in for GoogleMap of Google Maps (com.google.android.gms:play-services-maps), which
 * Maven Central does not serve: it keeps its camera and markers but draws no map, so it has no location layer and no
 * gestures, and its listeners are never called.
 */
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private CameraPosition cameraPosition;
    private final List<Marker> markers = new ArrayList<>();

    GoogleMap(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = CameraPosition.fromLatLngZoom(update.target, cameraPosition.zoom);
    }

    public Location getMyLocation() {
        return null;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }
}
