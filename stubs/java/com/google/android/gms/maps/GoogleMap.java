// Stand-in for Google Play services, not the real library: only the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition;

    public void setMyLocationEnabled(boolean enabled) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
