/*
 * Shows the entries of one question thread fetched from a server, and lets the user reply to it or
 * delete it. onCreate reads the "id_pregunta" extra and at once calls descargarDetallePregunta.
 * That method posts the id, turns each returned row into a DatosMatronas for
 * AdapterListaDetallePregunta and stores the row's usuario_asig. responderMensaje forwards both
 * fields to ResponderMensaje, so usuario_asig is still empty if no download has succeeded yet.
 * borrarPregunta asks for confirmation before eliminarPregunta posts the delete and, on success,
 * restarts Matronas in a cleared task.
 */
package com.evridex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evridex.app.adapters.AdapterListaDetallePregunta;
import com.evridex.app.clases.DatosMatronas;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetallePreguntas extends Activity {

    /**
     * Dialogs need an Activity context rather than the application context, so this reference to
     * the activity is kept for the ProgressDialog and AlertDialog built inside listeners and
     * callbacks.
     */
    final Context context = this;
    ListView vistaListaDetallePreguntas;

    /**
     * Question id taken from the launching intent; it is sent in both the download and delete
     * requests and forwarded to the reply screen.
     */
    String id_pregunta = "";
    /**
     * Empty until a download succeeds; then it holds the usuario_asig of the last row read.
     */
    String usuario_asig = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_detalle_preguntas);

        Bundle extras = getIntent().getExtras();
        id_pregunta = "";
        if (extras != null) {
            // Bundle.getString returns null when the key is absent, so the field can end up null
            // rather than empty after this line.
            id_pregunta = extras.getString("id_pregunta");
        }

        vistaListaDetallePreguntas = (ListView)findViewById(R.id.lista_detalle_preguntas);


        // The list is loaded only here, so it shows the thread as it was when this screen was
        // created.
        descargarDetallePregunta();
    }

    /**
     * Each navigation method finishes this activity after starting the target, so Back from the
     * target does not return to this question.
     */
    public void irHome(View view){
        Intent intent = new Intent(this,MenuInicial.class);
        startActivity(intent);
        finish();
    }
    public void irPastillero(View view){
        Intent intent = new Intent(this,Pastillero.class);
        startActivity(intent);
        finish();
    }
    public void irMatronas(View view){
        Intent intent = new Intent(this,Matronas.class);
        startActivity(intent);
        finish();
    }
    public void irCupones(View view){
        Intent intent = new Intent(this,Cupones.class);
        startActivity(intent);
        finish();
    }
    public void irMapa(View view){
        Intent intent = new Intent(this,Mapa.class);
        startActivity(intent);
        finish();
    }

    /**
     * Unlike the navigation methods this does not finish, so Back from the reply screen returns
     * here and shows the list loaded in onCreate.
     */
    public void responderMensaje(View view){
        Intent intent = new Intent(this,ResponderMensaje.class);
        intent.putExtra("id_pregunta", id_pregunta);
        intent.putExtra("usuario_asig", usuario_asig);
        startActivity(intent);
    }

    /**
     * The dialog is cancelable, so only the SI button sends the delete; NO or Back closes it
     * without any request.
     */
    public void borrarPregunta(View view){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Confirmar");
        builder.setMessage("¿Estas seguro que deseas borrar esta pregunta?");
        builder.setCancelable(true);
        builder.setPositiveButton(" SI ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                eliminarPregunta();
            }
        });

        builder.setNegativeButton(" NO ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alerta = builder.create();
        alerta.show();
    }


    //METODO PARA DESCARGAR EL DETALLE DE LA PREGUNTA
    private void descargarDetallePregunta(){
        // Not cancelable, so the user is blocked until a callback calls pd.cancel; the success,
        // error-flag, exception and both failure paths each do so.
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setTitle("Descargando Información...");
        pd.setMessage("Por favor espere...");
        pd.setCancelable(false);
        pd.show();

        final RequestParams params = new RequestParams();
        Log.d("PREGUNTA A LA MATRONA", " ********* id_pregunta --> "+id_pregunta+" **********");
        params.put("id_pregunta",id_pregunta);

        final AsyncHttpClient client = new AsyncHttpClient();
        // Final so the anonymous handler can fill it; it is handed to the adapter only after every
        // row has been added.
        final ArrayList<DatosMatronas> listaPreguntas = new ArrayList<>();
        client.post(getApplicationContext(), "https://portal-salud.example/api_musa/obtener_detalle_preguntas.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json_resp) {
                Log.d("resp api login",json_resp.toString());
                try {
                    // A response without a boolean "exito" throws here and ends in the catch
                    // below.
                    boolean status = json_resp.getBoolean("exito");
                    Log.d("Respuesta_result",""+status);

                    if(status){
                        pd.cancel();

                        JSONArray json_array_preguntas = json_resp.getJSONArray("preguntas");
                        // Each array element adds one DatosMatronas whose first argument is its
                        // 1-based position, so three rows get 1, 2 and 3; an empty array yields an
                        // empty list in the adapter.
                        for (int i = 0; i < json_array_preguntas.length(); i++) {
                            JSONObject jsonobject = json_array_preguntas.getJSONObject(i);
                            //Obtenemos todas las partes del JSON
                            listaPreguntas.add(new DatosMatronas(i+1,jsonobject.getInt("id_pregunta"),jsonobject.getInt("id_pregunta_rel"),
                                    jsonobject.getString("pregunta"),jsonobject.getString("usuario_asig"),
                                    jsonobject.getString("fecha_pregunta"),jsonobject.getString("respuesta_matrona")));

                            // Overwritten on every row, so with rows assigned "A" then "B" the
                            // field ends as "B", which is the value responderMensaje forwards.
                            usuario_asig = jsonobject.getString("usuario_asig");
                        }

                        // The adapter is set only on this path; on a false "exito", an exception
                        // or a failure the ListView keeps showing nothing.
                        AdapterListaDetallePregunta adapter = new AdapterListaDetallePregunta(DetallePreguntas.this,listaPreguntas);
                        vistaListaDetallePreguntas.setAdapter(adapter);
                    }
                    else{
                        pd.cancel();
                        Toast.makeText(getApplicationContext(),"Error al descargar la información",Toast.LENGTH_SHORT).show();
                        client.removeAllHeaders();
                    }
                } catch (Exception e) {
                    // A missing or mistyped JSON key lands here, and the user is told.
                    pd.cancel();
                    Toast.makeText(getApplicationContext(),"Error al descargar la información",Toast.LENGTH_SHORT).show();
                    Log.e("log error", "" + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                pd.cancel();
                Log.d("Respuesta_ser", throwable.toString());
                Toast.makeText(getApplicationContext(),"Fallo al descargar la información",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // No answer, or an error answer in JSON, arrives here: handled as the one above.
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }

    /**
     * Reached only from the SI button; it repeats the download's progress-dialog and response
     * pattern against the delete endpoint with the same id.
     */
    private void eliminarPregunta(){
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setTitle("Borrando Información...");
        pd.setMessage("Por favor espere...");
        pd.setCancelable(false);
        pd.show();

        final RequestParams params = new RequestParams();
        Log.d("PREGUNTA A LA MATRONA", " ********* id_pregunta --> "+id_pregunta+" **********");
        params.put("id_pregunta",id_pregunta);

        final AsyncHttpClient client = new AsyncHttpClient();
        client.post(getApplicationContext(), "https://portal-salud.example/api_musa/eliminar_preguntas.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json_resp) {
                Log.d("resp api login",json_resp.toString());
                try {
                    boolean status = json_resp.getBoolean("exito");
                    Log.d("Respuesta_result",""+status);

                    if(status){
                        pd.cancel();

                        Intent intent = new Intent(DetallePreguntas.this,Matronas.class);
                        // CLEAR_TASK with NEW_TASK empties the task before Matronas starts, so no
                        // earlier screen, including this deleted question, remains behind it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                    else{
                        pd.cancel();
                        Toast.makeText(getApplicationContext(),"Error al borrar la información",Toast.LENGTH_SHORT).show();
                        client.removeAllHeaders();
                    }
                } catch (Exception e) {
                    // Here the dialog is closed and the error logged, but no message is shown to
                    // the user.
                    pd.cancel();
                    Log.e("log error", "" + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                pd.cancel();
                Log.d("Respuesta_ser", throwable.toString());
                Toast.makeText(getApplicationContext(),"Fallo al borrar la información",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // No answer, or an error answer in JSON, arrives here: handled as the one above.
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }

}
