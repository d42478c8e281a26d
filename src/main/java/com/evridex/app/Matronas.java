/*
 * Lists the questions of the current user, downloaded from the server, and offers navigation to
 * the app's other screens. onCreate reads user_validado from the "Preferencias_Musa" preferences.
 * Without it, only a not-registered panel is shown. With it, the local SQLite database is opened
 * and descargarDataPreguntas posts the stored id_usuaria and fills the list from the response. The
 * database helper opened in onCreate is closed in onDestroy.
 */
package com.evridex.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evridex.app.adapters.AdapterListaMatronas;
import com.evridex.app.basedatos.BaseDeDatosSQLiteHelper;
import com.evridex.app.clases.DatosMatronas;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Matronas extends AppCompatActivity {

    private SQLiteDatabase db;
    BaseDeDatosSQLiteHelper usdbh;

    final Context context = this;

    /**
     * Endpoint that receives a POST with id_usuaria and answers with JSON holding exito and a
     * preguntas array.
     */
    private static final String BASE_URL = "https://servidor-app.example/api/obtener_consultas.php";
    SharedPreferences prefs = null;
    SharedPreferences.Editor editor = null;

    ListView vistaListaPreguntas;

    RelativeLayout usuaria_no_regsitrada;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_matronas);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        vistaListaPreguntas = findViewById(R.id.lista_preguntas);
        usuaria_no_regsitrada = findViewById(R.id.usuaria_no_regsitrada);

        prefs = this.getSharedPreferences("Preferencias_Musa", Context.MODE_PRIVATE);
        editor = prefs.edit();

        // Defaults to false, so a missing flag counts as not validated and nothing is opened or
        // downloaded.
        boolean user_validado = prefs.getBoolean("user_validado", false);

        if(user_validado){
            usuaria_no_regsitrada.setVisibility(View.INVISIBLE);

            // Database DB_Musa at version 1. The helper is kept in usdbh so that onDestroy can
            // close it; it stays null for users who are not validated.
            usdbh = new BaseDeDatosSQLiteHelper(context, "DB_Musa", null, 1);

            db = usdbh.getWritableDatabase();

            descargarDataPreguntas();
        }else {
            usuaria_no_regsitrada.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Opened only for a validated user.
        if (usdbh != null) {
            usdbh.close();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /**
     * DESCARGAR PREGUNTAS DE LA USUARIA DESDE LA API
     */
    private void descargarDataPreguntas() {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setTitle("Descargando Información...");
        pd.setMessage("Por favor espere...");
        pd.setCancelable(false);
        pd.show();

        RequestParams params = new RequestParams();

        Log.d("PREGUNTA A LA MATRONA", " ********* id_usuaria --> " + prefs.getInt("id_usuaria", 0) + " **********");

        // A missing id_usuaria preference sends 0.
        params.put("id_usuaria", prefs.getInt("id_usuaria", 0));

        AsyncHttpClient client = new AsyncHttpClient();

        // A fresh list for each download, filled only inside the success callback.
        final ArrayList<DatosMatronas> listaPreguntas = new ArrayList<>();

        client.post(getApplicationContext(), BASE_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json_resp) {
                Log.d("resp api login", json_resp.toString());

                try {

                    boolean status = json_resp.getBoolean("exito");

                    Log.d("Respuesta_result", status+"");

                    if (status) {
                        // The dialog closes before parsing starts, so a later parse error finds it
                        // already closed.
                        pd.cancel();

                        JSONArray json_array_preguntas = json_resp.getJSONArray("preguntas");

                        for(int i=0; i < json_array_preguntas.length(); i++){
                            JSONObject jsonobject = json_array_preguntas.getJSONObject(i);
                            // The first argument is a 1-based position: the third element of
                            // preguntas gets 3.
                            listaPreguntas.add(new DatosMatronas(i+1,
                                    jsonobject.getInt("id_pregunta"),
                                    jsonobject.getInt("id_pregunta_rel"),
                                    jsonobject.getString("pregunta"),
                                    jsonobject.getString("usuario_asig"),
                                    jsonobject.getString("fecha_pregunta")));

                        }
                        // The adapter is attached only after the whole array parses; a failure on
                        // any element leaves the view without the new list.
                        AdapterListaMatronas adapter = new AdapterListaMatronas(Matronas.this, listaPreguntas);
                        vistaListaPreguntas.setAdapter(adapter);

                    } else {

                        pd.cancel();

                        Toast.makeText(getApplicationContext(), "Error al descargar la información", Toast.LENGTH_SHORT).show();

                        client.removeAllHeaders();
                    }

                } catch (Exception e) {
                    // JSON errors end here with a log entry only, without a toast.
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
    }

    /**
     * Every navigation method except crearMensaje finishes this activity after starting its
     * target.
     */
    public void irHome(View view){
        // Crear un Intent para abrir la actividad MenuInicial
        Intent intent = new Intent(this, MenuInicial.class);
        // Comenzar la actividad
        startActivity(intent);
        finish();
    }

    public void irPastillero(View view){
        // Crear un Intent para abrir la actividad Pastillero
        Intent intent = new Intent(this, Pastillero.class);
        // Comenzar la actividad
        startActivity(intent);
        finish();
    }

    /**
     * Starts a fresh instance of this screen and finishes the current one, so the list is
     * downloaded again.
     */
    public void irMatronas(View view){
        // Crear un Intent para abrir la actividad Matronas
        Intent intent = new Intent(this, Matronas.class);
        // Comenzar la actividad
        startActivity(intent);
        finish();
    }

    public void irCupones(View view){
        // Crear un Intent para abrir la actividad Cupones
        Intent intent = new Intent(this, Cupones.class);
        // Comenzar la actividad
        startActivity(intent);
        finish();
    }

    public void irMapa(View view){
        // Crear un Intent para abrir la actividad Farmacias
        Intent intent = new Intent(this, Mapa.class);
        // Comenzar la actividad
        startActivity(intent);
        finish();
    }

    /**
     * Does not finish, so going back from the message screen returns to this list.
     */
    public void crearMensaje(View view){
        // Crear un Intent para abrir la actividad Crear Mensaje
        Intent intent = new Intent(this, CrearMensaje.class);
        // Comenzar la actividad
        startActivity(intent);
    }

    /**
     * Opens Introduccion and finishes this screen, like the other navigation methods.
     */
    public void crearCuenta(View view){
        Intent intent = new Intent(this, Introduccion.class);
        // Comenzar la actividad
        startActivity(intent);
        finish();
    }
}
