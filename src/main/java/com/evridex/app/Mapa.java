/*
 * Shows a map of one pharmacy chain's branches and lets the user switch chain, centre on their own
 * position and open driving directions to a branch. onCreate restores the chosen chain from the
 * "Preferencias_Musa" preferences and asks for location access. Once the map is ready, onMapReady
 * centres on Santiago and calls cargar_farmacias, which posts the chain name to the server and
 * adds one marker per returned branch. The chain is held in elegir_farmacia, which the loader and
 * the chain buttons share; a button clears the map and reloads only when the chain changes.
 * Permission results feed back into enableMyLocation, and a denial is reported on the next
 * fragment resume.
 */
package com.evridex.app;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class Mapa extends AppCompatActivity
        implements
        GoogleMap.OnMyLocationButtonClickListener,
        OnMapReadyCallback,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code for the location request made by enableMyLocation; onRequestPermissionsResult
     * only acts on results that carry this code.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Used by the request in onCreate. Its value equals LOCATION_PERMISSION_REQUEST_CODE, so that
     * result is handled by the same branch of onRequestPermissionsResult.
     */
    private static final int MY_PERMISSION_ACCESS_FINE_LOCATION = 1;
    private static final int MY_PERMISSION_ACCESS_COARSE_LOCATION = 1;

    /**
     * Endpoint that receives a POST with nombre_cadena and answers with JSON holding exito and a
     * farmacias array.
     */
    private static final String BASE_URL = "https://servidor-app.example/api/obtener_farmacias.php";

    ImageButton btn_salcobrand;
    ImageButton btn_cruz_verde;
    ImageButton btn_ahumada;

    /**
     * Null until onMapReady. enableMyLocation, getMyLocation and the chain buttons check it, and
     * cargar_farmacias is only reached once it is set.
     */
    private GoogleMap mMap;

    /**
     * Activity reference used for dialogs and toasts inside the anonymous HTTP handler, where this
     * would refer to the handler.
     */
    Context context = this;
    /**
     * true cuando se deniega el permiso de ubicación
     */
    private boolean mPermissionDenied = false;

    /**
     * Chosen chain: CRUZ_VERDE, SALCOBRAND, AHUMADA or whatever the preference held. It is
     * compared case-insensitively and sent as nombre_cadena on every load.
     */
    String elegir_farmacia = "";

    String TAG = "MAPA ACTIVITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mapa);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        btn_salcobrand = findViewById(R.id.btn_farmacia_salcobrand);
        btn_cruz_verde = findViewById(R.id.btn_farmacia_cruz_verde);
        btn_ahumada = findViewById(R.id.btn_farmacia_ahumada);

        // Asks only when fine location is missing and no rationale is due; the same request also
        // asks for external storage write.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager
                .PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {

            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSION_ACCESS_FINE_LOCATION);
        }

        // Restores the last chain. With no stored value elegir_farmacia stays empty, no button is
        // highlighted and the load sends an empty nombre_cadena.
        SharedPreferences preferencias_musa = Mapa.this.getSharedPreferences("Preferencias_Musa", Context.MODE_PRIVATE);
        elegir_farmacia = preferencias_musa.getString("nombre_farmacia", "");

        // The no-argument selectors only set the field and the button alpha, because the map is
        // not ready yet; onMapReady performs the load with this value.
        if (elegir_farmacia.equalsIgnoreCase("CRUZ_VERDE")) {
            elegirCruzVerde();
        }

        if (elegir_farmacia.equalsIgnoreCase("SALCOBRAND")) {
            elegirSalcobrand();
        }

        if (elegir_farmacia.equalsIgnoreCase("AHUMADA")) {
            elegirAhuamda();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMyLocationButtonClickListener(this);
        // May request the permission; if it is granted, the result comes back through
        // onRequestPermissionsResult, which enables the layer then.
        enableMyLocation();

        // Move the camera to Santiago
        LatLng santiago = new LatLng(-33.4724728, -70.9100195);
        mMap.moveCamera(CameraUpdateFactory.newLatLng(santiago));
        // Zoom 10 shows the wider city area; getMyLocation later zooms in to 14 around the user.
        mMap.moveCamera(CameraUpdateFactory.zoomTo(10));

        /***
         * COMENZAR A CARGAR LAS FARMACIAS
         */
        cargar_farmacias();
    }

    /**
     * Downloads the current chain's branches and draws them, then installs the info-window click
     * handler and the custom info-window view. The HTTP call is asynchronous, so both map setters
     * run before any marker arrives. The blocking dialog is cancelled in every callback path.
     */
    private void cargar_farmacias() {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setTitle("Descargando Farmacias...");
        pd.setMessage("Por favor espere...");
        // Not cancelable, so the map stays blocked until one of the callbacks below cancels the
        // dialog.
        pd.setCancelable(false);
        pd.show();

        RequestParams params = new RequestParams();
        params.put("nombre_cadena", elegir_farmacia);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getApplicationContext(), BASE_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json_resp) {
                Log.d("resp api login", json_resp.toString());

                try {

                    boolean status = json_resp.getBoolean("exito");

                    Log.d("Respuesta_result", status + "");

                    // When exito is false, no markers are drawn and an error toast is shown
                    // instead.
                    if (status) {

                        JSONArray json_array_farmacias = json_resp.getJSONArray("farmacias");

                        for (int i = 0; i < json_array_farmacias.length(); i++) {
                            JSONObject farmacia = json_array_farmacias.getJSONObject(i);

                            String nombre_cadena = farmacia.getString("nombre_cadena");
                            String direccion = farmacia.getString("calle") + " #" + farmacia.getString("numero");
                            String comuna = farmacia.getString("comuna");

                            // Coordinates may use a decimal comma: "-33,4372" becomes "-33.4372"
                            // before parsing. A bad or missing value throws, which stops the loop
                            // and is caught below, and markers already added stay on the map.
                            Double latitud = Double.parseDouble(farmacia.getString("latitud").replace(",", "."));
                            Double longitud = Double.parseDouble(farmacia.getString("longitud").replace(",", "."));

                            LatLng lat_long = new LatLng(latitud, longitud);

                            Log.e(TAG, "Recibi nombre_cadena --->" + nombre_cadena);
                            Log.e(TAG, "Recibi direccion --->" + direccion);
                            Log.e(TAG, "Recibi comuna --->" + comuna);
                            Log.e(TAG, "Recibi latitud --->" + latitud);
                            Log.e(TAG, "Recibi longitud --->" + longitud);

                            // The title carries the chain name and the snippet the address; the
                            // info-window adapter reads both back.
                            mMap.addMarker(new MarkerOptions()
                                    .position(lat_long)
                                    .title(nombre_cadena)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.punto_mapa))
                                    .snippet(direccion)
                            );
                        }

                        pd.cancel();

                        Toast.makeText(context, "Información descargada con exito", Toast.LENGTH_SHORT).show();
                    } else {

                        pd.cancel();

                        Toast.makeText(getApplicationContext(), "Error al descargar la información", Toast.LENGTH_SHORT).show();

                        client.removeAllHeaders();
                    }

                } catch (Exception e) {
                    // Any JSON or number failure lands here. The dialog closes, but only a log
                    // entry is written and no toast is shown.
                    pd.cancel();
                    Log.e("log error", "" + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                pd.cancel();
                Log.d("Respuesta_ser", throwable.toString());
                Toast.makeText(getApplicationContext(), "Fallo al descargar la información", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // No answer, or an error answer in JSON, arrives here: handled as the one above.
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });


        // Set again on every load; each call replaces the previous listener, so repeated loads
        // keep a single handler.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                // An empty saddr leaves the starting point to the maps app. daddr is the marker's
                // latitude and longitude, for example daddr=-33.45,-70.66, followed by driving
                // mode.
                String uri = "http://maps.google.com/maps?saddr=&daddr=" +
                        marker.getPosition().latitude +
                        "," +
                        marker.getPosition().longitude +
                        "&directionsmode=driving";

                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                // Limiting the intent to the Google Maps package opens the route directly rather
                // than offering a chooser.
                intent.setPackage("com.google.android.apps.maps");
                startActivity(intent);


            }
        });

        // getInfoWindow returns a complete view, so getInfoContents is not consulted for these
        // markers.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View infoview;
                infoview = getLayoutInflater().inflate(R.layout.info_window, null);

                try {
                    String cadena;
                    String direccion;

                    // A marker titled "Cruz Verde" shows "FARMACIA CRUZ VERDE". A null title
                    // throws here, and the layout is returned with its default texts.
                    cadena = marker.getTitle().toUpperCase();
                    direccion = marker.getSnippet();

                    TextView titulo = infoview.findViewById(R.id.cadena);
                    titulo.setText("FARMACIA " + cadena);

                    TextView descripcion = infoview.findViewById(R.id.direccion);
                    descripcion.setText(direccion);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Error", "Recibi Exception --->" + e.getMessage());
                }

                return infoview;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
    }

    /**
     * Turns on the my-location layer when fine location is held and otherwise asks for it. If the
     * permission is already granted but the map is not ready yet, it does nothing, and onMapReady
     * calls it again.
     */
    private void enableMyLocation() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Permission to access the location is missing.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                            .ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        } else if (mMap != null) {
            // Access to the location has been granted to the app.
            mMap.setMyLocationEnabled(true);
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Return false so that we don't consume the event and the default behavior still occurs
        // (the camera animates to the user's current position).
        return false;
    }


    /**
     * Centres on the last known fix at zoom 14; with no map or no fix yet the call does nothing.
     */
    private void getMyLocation() {
        if (mMap == null) {
            return;
        }
        // Get Current Location
        Location loc = mMap.getMyLocation();

        // No location known yet
        if (loc == null) {
            return;
        }

        CameraUpdate cameraUpdate = CameraUpdateFactory
                .newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 14);
        mMap.animateCamera(cameraUpdate);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // On a grant, enableMyLocation runs again and now reaches the map branch. On a denial
            // only a flag is set, and the dialog waits for onResumeFragments, where fragment
            // transactions can run.
            if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Enable the my location layer if the permission has been granted.
                enableMyLocation();
            } else {
                // Remember that the permission was denied.
                mPermissionDenied = true;
            }
        }

    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Resetting the flag shows the dialog once per denial rather than on every resume.
        if (mPermissionDenied) {
            showMissingPermissionError();
            mPermissionDenied = false;
        }
    }

    private void showMissingPermissionError() {
        PermissionUtils.PermissionDeniedDialog
                .newInstance(true).show(getSupportFragmentManager(), "dialog");
    }


    /**
     * Each navigation method finishes this activity after starting the target, so the new screen
     * replaces this one instead of stacking on it.
     */
    public void irHome(View view) {
        // Crear un Intent para abrir la actividad MenuInicial
        Intent intent = new Intent(this, MenuInicial.class);
        // Comenzar la actividad
        startActivity(intent);
        finish();
    }

    public void irPastillero(View view) {
        // Crear un Intent para abrir la actividad Pastillero
        Intent intent = new Intent(this, Pastillero.class);
        // Comenzar la actividad
        startActivity(intent);
        finish();
    }

    public void irMatronas(View view) {
        // Crear un Intent para abrir la actividad Matronas
        Intent intent = new Intent(this, Matronas.class);
        // Comenzar la actividad
        startActivity(intent);
        finish();
    }

    public void irCupones(View view) {
        // Crear un Intent para abrir la actividad Cupones
        Intent intent = new Intent(this, Cupones.class);
        // Comenzar la actividad
        startActivity(intent);
        finish();
    }

    public void irMapa(View view) {
    }

    /**
     * Bound to a view; it centres on the user's last known fix through getMyLocation.
     */
    public void irUbicacionActual(View view) {
        getMyLocation();
    }

    /**
     * A tap on the chain already shown only restores the button highlight, without clearing or
     * downloading again. Before the map is ready a tap only keeps the chain; onMapReady loads it.
     */
    public void elegirCruzVerde(View view){
        if(mMap == null){
            elegir_farmacia = "CRUZ_VERDE";
        }else if(!elegir_farmacia.equalsIgnoreCase("CRUZ_VERDE")){
            // clear removes every marker before the new chain's markers arrive, so branches of two
            // chains never mix on the map.
            mMap.clear();
            elegir_farmacia = "CRUZ_VERDE";
            cargar_farmacias();
        }
        // ImageView alpha uses a 0–255 scale: 255 leaves the chosen chain opaque and 128 dims the
        // other two to about half.
        btn_cruz_verde.setAlpha(255);
        btn_ahumada.setAlpha(128);
        btn_salcobrand.setAlpha(128);
    }

    /**
     * Same flow as elegirCruzVerde(View), applied to SALCOBRAND.
     */
    public void elegirSalcobrand(View view){
        if(mMap == null){
            elegir_farmacia = "SALCOBRAND";
        }else if(!elegir_farmacia.equalsIgnoreCase("SALCOBRAND")) {
            mMap.clear();
            elegir_farmacia = "SALCOBRAND";
            cargar_farmacias();
        }
        btn_salcobrand.setAlpha(255);
        btn_cruz_verde.setAlpha(128);
        btn_ahumada.setAlpha(128);
    }

    /**
     * Same flow as elegirCruzVerde(View), applied to AHUMADA.
     */
    public void elegirAhuamda(View view){
        if(mMap == null){
            elegir_farmacia = "AHUMADA";
        }else if(!elegir_farmacia.equalsIgnoreCase("AHUMADA")) {
            mMap.clear();
            elegir_farmacia = "AHUMADA";
            cargar_farmacias();
        }
        btn_ahumada.setAlpha(255);
        btn_cruz_verde.setAlpha(128);
        btn_salcobrand.setAlpha(128);
    }

    /**
     * Called from onCreate to restore a saved chain. It sets only the field and the highlight and
     * leaves the load to onMapReady.
     */
    public void elegirCruzVerde(){
        elegir_farmacia = "CRUZ_VERDE";
        btn_cruz_verde.setAlpha(255);
        btn_ahumada.setAlpha(128);
        btn_salcobrand.setAlpha(128);
    }

    public void elegirSalcobrand(){
        elegir_farmacia = "SALCOBRAND";
        btn_salcobrand.setAlpha(255);
        btn_cruz_verde.setAlpha(128);
        btn_ahumada.setAlpha(128);
    }

    public void elegirAhuamda(){
        elegir_farmacia = "AHUMADA";
        btn_ahumada.setAlpha(255);
        btn_cruz_verde.setAlpha(128);
        btn_salcobrand.setAlpha(128);
    }
}
