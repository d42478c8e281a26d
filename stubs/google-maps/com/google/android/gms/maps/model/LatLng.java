// Stand-in for the Google Maps client (com.google.android.gms.maps), which draws nothing without
// the Google Play services app that this host lacks. Compiled with the app; see README.md.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Kept as given; the real LatLng clamps latitude to ±90 and wraps longitude into
        // −180..180.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
