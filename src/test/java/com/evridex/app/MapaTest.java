/*
 * Drives the map screen through a GoogleMap whose markers, camera, info windows and clicks the
 * tests read and trigger directly. The screen loads from the server the pharmacies of the chain
 * stored in the profile, shows each as a marker titled with its chain, and a chain button replaces
 * the markers with another chain's. Tapping a marker's info window starts Google Maps directions,
 * and the location button centres the camera on the last known GPS fix. The second test covers
 * taps made before the map is ready, which must take effect once it is.
 */
package com.evridex.app;

import static com.evridex.app.Ayudas.esperar;
import static com.evridex.app.Ayudas.prefs;
import static com.evridex.app.Ayudas.sinServidor;
import static com.evridex.app.Ayudas.tocar;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The pharmacies of a chain on the map, directions to one, and the user's location. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MapaTest {

    /**
     * Marker titles joined by single spaces; trim drops the trailing one, and a map with no
     * markers gives an empty string.
     */
    private static String cadenas(GoogleMap mapa) {
        StringBuilder texto = new StringBuilder();
        for (Marker marcador : mapa.getMarkers()) {
            texto.append(marcador.getTitle()).append(' ');
        }
        return texto.toString().trim();
    }

    @Test
    public void elMapaMuestraLasFarmaciasDeLaCadenaYLaUbicacion() throws Exception {
        // Permission is granted and a last known GPS fix set before the screen starts, so the
        // location button later has a position to move to.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager ubicaciones = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-33.45);
        aqui.setLongitude(-70.66);
        shadowOf(ubicaciones).setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);
        // The chain loaded first comes from this profile value.
        prefs().edit().putString("nombre_farmacia", "CRUZ_VERDE").commit();

        // With no answer from the server the wait closes and the user is told.
        sinServidor(() -> Robolectric.setupActivity(Mapa.class));
        assertEquals("Fallo al descargar la información", ShadowToast.getTextOfLatestToast());

        Mapa activity = Robolectric.setupActivity(Mapa.class);
        final GoogleMap mapa = ((SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();
        // The markers appear only after the network callback runs, hence the wait; this chain has
        // three pharmacies on the server.
        esperar(() -> mapa.getMarkers().size() == 3);
        assertEquals("CRUZ_VERDE CRUZ_VERDE CRUZ_VERDE", cadenas(mapa));
        // The camera starts at a fixed point at zoom 10, not at the user's fix, which only the
        // location button uses.
        assertEquals(-33.4724728, mapa.getCameraTarget().latitude, 1e-9);
        assertEquals(10f, mapa.getCameraZoom(), 0f);

        Marker farmacia = mapa.getMarkers().get(0);
        // Gives the info view the screen builds for this marker, holding the chain after a
        // FARMACIA prefix and the address.
        View ventana = mapa.showInfoWindow(farmacia);
        assertEquals("FARMACIA CRUZ_VERDE", ((TextView) ventana.findViewById(R.id.cadena)).getText().toString());
        assertEquals("Av. Providencia #1234", ((TextView) ventana.findViewById(R.id.direccion)).getText().toString());
        mapa.clickInfoWindow(farmacia);
        Intent ruta = shadowOf(activity).getNextStartedActivity();
        // Directions go explicitly to the Google Maps app: saddr is left empty and daddr holds the
        // first marker's coordinates, -33.4262,-70.617.
        assertEquals("com.google.android.apps.maps", ruta.getPackage());
        assertEquals("http://maps.google.com/maps?saddr=&daddr=-33.4262,-70.617&directionsmode=driving",
                ruta.getDataString());

        activity.findViewById(R.id.btn_farmacia_salcobrand).performClick();
        // Equality with exactly two titles shows the previous chain's markers were removed, not
        // kept alongside.
        esperar(() -> cadenas(mapa).equals("SALCOBRAND SALCOBRAND"));

        tocar(activity, "Mi ubicación");
        assertEquals(-33.45, mapa.getCameraTarget().latitude, 1e-9);
        assertEquals(-70.66, mapa.getCameraTarget().longitude, 1e-9);
        // The location button moves to the fix set above and zooms closer, 14 against the initial
        // 10.
        assertEquals(14f, mapa.getCameraZoom(), 0f);
    }

    @Test
    public void unaCadenaTocadaAntesDeQueElMapaEsteListoSeCargaAlEstarlo() throws Exception {
        // Only create runs, so the map is not ready yet when the chain button and the location
        // button are tapped.
        ActivityController<Mapa> controller = Robolectric.buildActivity(Mapa.class).create();
        controller.get().findViewById(R.id.btn_farmacia_ahumada).performClick();
        tocar(controller.get(), "Mi ubicación");
        // The map becomes ready only after start, resume and visible; the chain chosen earlier
        // must then be loaded.
        controller.start().resume().visible();

        final GoogleMap mapa = ((SupportMapFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();
        // Only the two pharmacies of the chain tapped before the map was ready may be on it.
        esperar(() -> cadenas(mapa).equals("AHUMADA AHUMADA"));
    }
}
