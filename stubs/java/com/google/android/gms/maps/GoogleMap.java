// Stand-in for Google Play services, not the real library: only the members this app calls.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition;
    private final Context context;

    GoogleMap(Context context) {
        this.context = context;
    }

    // Like the real map, the location layer needs the user's location permission.
    public void setMyLocationEnabled(boolean enabled) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * The camera jumps at once, unlike the real map, which animates the move.
     */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    /**
     * This gives null until animateCamera runs, while the real map always has a position.
     */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
