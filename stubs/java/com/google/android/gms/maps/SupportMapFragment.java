/*
 * Stand-in for SupportMapFragment of Google Maps (com.google.android.gms:play-services-maps), which
 * Maven Central does not serve: shows an empty view and hands its GoogleMap to getMapAsync callers on the main thread.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class SupportMapFragment extends Fragment {
    private GoogleMap map = new GoogleMap(CameraPosition.fromLatLngZoom(new LatLng(0, 0), 0));

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        if (options.camera != null) {
            fragment.map = new GoogleMap(options.camera);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
