/*
 * Screen for sending a question to the matronas service. onCreate fills the name and email fields
 * from the "Preferencias_Musa" shared preferences. enviarMensaje checks name, email and text in
 * that order and briefly shows the validador_datos image on the first empty field. When all three
 * are filled, it shows a blocking progress dialog and POSTs the email, the question and several
 * stored preference values to BASE_URL with AsyncHttpClient. The JSON reply's "exito" flag decides
 * between opening Matronas on a cleared task stack and showing the server's "error" text. The ir*
 * methods are button handlers that start another screen and finish this one.
 */
package com.evridex.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CrearMensaje extends AppCompatActivity {

    /**
     * Holds the activity itself so the anonymous handler classes below can reach it; inside them
     * `this` would mean the inner object.
     */
    Context context = this;
    /**
     * Assigned in onCreate and null until then, so every handler that reads it depends on onCreate
     * having run.
     */
    SharedPreferences prefs = null;

    EditText nom_usuaria;
    EditText correo_usuaria;
    EditText texto;
    /**
     * One shared warning image for all three fields, so the user is not told which field is empty.
     */
    ImageView validador_datos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_crear_mensaje);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        // Both the prefilled fields and the extra request parameters come from this preferences
        // file; missing keys fall back to "" or 0.
        prefs = getSharedPreferences("Preferencias_Musa", MODE_PRIVATE);

        nom_usuaria = (EditText) findViewById(R.id.edit_nombre_user_matronas);
        correo_usuaria = (EditText) findViewById(R.id.edit_correo_user_matronas);
        texto = (EditText) findViewById(R.id.edit_mensaje_matronas);

        // A missing stored name or email leaves the field empty, and enviarMensaje then refuses to
        // send until the user types one.
        nom_usuaria.setText(prefs.getString("nombre_completo","") );
        correo_usuaria.setText(prefs.getString("email", ""));

        validador_datos = (ImageView) findViewById(R.id.validador_datos);

    }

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

    /**
     * Left empty, so tapping the matronas button on this screen does nothing.
     */
    public void irMatronas(View view){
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
     * Only the first empty field in the order name, email, text triggers the warning; the request
     * is built only when all three are non-empty.
     */
    public void enviarMensaje(View view){

        String nombre_usuaria = nom_usuaria.getText().toString();
        String email_usuaria = correo_usuaria.getText().toString();
        String texto_usuaria = texto.getText().toString();

        // Comparing with "" only catches a truly empty field; a field holding only spaces passes.
        if(nombre_usuaria.equalsIgnoreCase("")){

            validador_datos.setVisibility(View.VISIBLE);

            // TimerTask runs on the Timer's own background thread, so hiding the image is posted
            // back with runOnUiThread, since views may only be changed on the UI thread.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            validador_datos.setVisibility(View.GONE);
                        }
                    });
                }
            };

            Timer timer = new Timer();
            // Each tap creates a new Timer and hides the image 2000 ms later; if the user taps
            // twice within two seconds, the first timer hides the image early.
            timer.schedule(task, 2000);

        }else{
            if(email_usuaria.equalsIgnoreCase("")){
                validador_datos.setVisibility(View.VISIBLE);

                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                validador_datos.setVisibility(View.GONE);
                            }
                        });
                    }
                };

                Timer timer = new Timer();
                timer.schedule(task, 2000);

            }else{

                if(texto_usuaria.equalsIgnoreCase("")){

                    validador_datos.setVisibility(View.VISIBLE);

                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    validador_datos.setVisibility(View.GONE);
                                }
                            });
                        }
                    };

                    Timer timer = new Timer();
                    timer.schedule(task, 2000);

                }else{

                    final ProgressDialog pd = new ProgressDialog(context);
                    pd.setTitle("Enviado Informaci\u00f3n...");
                    pd.setMessage("Por favor espere...");
                    // Back cannot dismiss it; only the response callbacks below close it, and each
                    // of them calls pd.cancel().
                    pd.setCancelable(false);
                    pd.show();

                    RequestParams params = new RequestParams();
                    params.put("email",email_usuaria);
                    Log.d("PREGUNTA A LA MATRONA"," ********* id_usuaria - Envia --> "+ prefs.getInt("id_usuaria",0)+" **********" );
                    // The id is stored as an int and sent as text, e.g. "0" when no id was saved.
                    params.put("id_usuaria",prefs.getInt("id_usuaria",0)+"");
                    params.put("nombre_medicamento",prefs.getString("nombre_medicamento",""));
                    params.put("nombre_farmacia",prefs.getString("nombre_farmacia",""));
                    params.put("region",prefs.getString("region",""));
                    params.put("comuna",prefs.getString("comuna",""));
                    params.put("rut_medico",prefs.getString("rut_medico",""));
                    params.put("fecha_registro",prefs.getString("fecha_registro",""));
                    // cupon_actual is stored as a string and round-tripped through an int, so "07"
                    // is sent as "7"; a non-numeric value throws NumberFormatException here,
                    // before any request is made.
                    params.put("mes_actual",(Integer.parseInt(prefs.getString("cupon_actual", "0")))+"");
                    params.put("pregunta",texto_usuaria);

                    // Final so the anonymous response handler can call removeAllHeaders on it.
                    final AsyncHttpClient client = new AsyncHttpClient();
                    client.post(getApplicationContext(), BASE_URL, params, new JsonHttpResponseHandler(){
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject json_resp) {
                            Log.d("resp api login",json_resp.toString());
                            try{
                                // A body without an "exito" boolean throws JSONException, which
                                // lands in the catch below and shows an error.
                                boolean status = json_resp.getBoolean("exito");
                                Log.d("Respuesta_result",status+"");

                                // The NEW_TASK and CLEAR_TASK flags make Matronas the only
                                // activity in a fresh task, so Back from it does not return to
                                // this form.
                                if(status == true){

                                    pd.cancel();
                                    Intent intent = new Intent(context,Matronas.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();

                                    Toast toast = Toast.makeText(context, "Consulta enviada correctamente" , Toast.LENGTH_SHORT);
                                    toast.show();

                                }else{
                                    pd.cancel();

                                    // If the reply has no "error" key, getString throws and the
                                    // catch below shows the generic message instead.
                                    String result = json_resp.getString("error");
                                    Toast toast = Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT);
                                    toast.show();

                                    client.removeAllHeaders();
                                }

                            }catch (Exception e){
                                pd.cancel();
                                Toast.makeText(getApplicationContext(), "Error al enviar mensaje", Toast.LENGTH_SHORT).show();
                                Log.e("log error",""+e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // Covers replies that are not valid JSON and transport errors; the
                            // dialog is closed before the toast so the toast is not hidden behind
                            // it.
                            super.onFailure(statusCode, headers, responseString, throwable);
                            pd.cancel();
                            Log.d("Respuesta_ser",throwable.toString());
                            Toast toast = Toast.makeText(getApplicationContext(), "Error al enviar mensaje", Toast.LENGTH_SHORT);
                            toast.show();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // No answer, or an error answer in JSON, arrives here: handled as the one above.
                            onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                        }
                    });

                }

            }
        }

    }

    /**
     * Endpoint that receives the question as form parameters and is expected to answer with JSON
     * carrying an "exito" boolean.
     */
    private static final String BASE_URL = "https://consultas.example/api/enviar_consulta.php";

}
