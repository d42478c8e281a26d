// Stand-in for the Google Maps client (com.google.android.gms.maps), which draws nothing without
// the Google Play services app that this host lacks. Compiled with the app; see README.md.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: a new target, a new zoom, or both (null keeps the current one). */
public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
