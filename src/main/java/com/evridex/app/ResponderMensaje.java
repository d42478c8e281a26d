/*
 * Screen where the user writes a reply in an existing question thread and posts it to a server.
 * onCreate reads the thread id and assigned user from the launching intent and opens the shared
 * preferences. enviarMensaje then either briefly shows a validation marker for empty text, or
 * sends the text plus profile values from those preferences as a form POST behind a blocking
 * progress dialog. A JSON answer with exito true restarts Matronas in a fresh task; any other
 * answer, or a failure, closes the dialog and shows a toast. The ir* methods switch to another
 * section and close this one.
 */
package com.evridex.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

public class ResponderMensaje extends Activity {
    EditText texto;
    ImageView validador_datos;
    String id_pregunta = "";
    /**
     * The field captures the activity so the anonymous HTTP handler and the dialog can use it as a
     * Context.
     */
    Context context = this;
    SharedPreferences prefs = null;

    String usuario_asig = "";


    private static final String BASE_URL = "https://app-server.example/api/enviar_respuesta.php";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_responder_mensaje);

        Bundle extras = getIntent().getExtras();
        // Both stay empty unless the launching intent supplies them; they are sent as-is to tie
        // the reply to its thread.
        id_pregunta = "";
        usuario_asig = "";
        if (extras != null) {
            id_pregunta = extras.getString("id_pregunta");
            usuario_asig = extras.getString("usuario_asig");
        }

        texto = (EditText) findViewById(R.id.edit_mensaje_matronas);
        validador_datos = (ImageView) findViewById(R.id.validador_datos);
        // SplashScreen reads the same preference file, so values stored there are shared across
        // screens.
        prefs = getSharedPreferences("Preferencias_Musa", Context.MODE_PRIVATE);
    }

    /**
     * Each navigation handler starts its target and finishes this activity, so Back does not
     * return to the reply form.
     */
    public void irHome(View v){
        Intent mainIntent = new Intent().setClass(ResponderMensaje.this, MenuInicial.class);
        startActivity(mainIntent);
        finish();
    }

    public void irPastillero(View v){
        Intent mainIntent = new Intent().setClass(ResponderMensaje.this, Pastillero.class);
        startActivity(mainIntent);
        finish();
    }

    public void irMatronas(View v){
        Intent mainIntent = new Intent().setClass(ResponderMensaje.this, Matronas.class);
        startActivity(mainIntent);
        finish();
    }

    public void irCupones(View v){
        Intent mainIntent = new Intent().setClass(ResponderMensaje.this, Cupones.class);
        startActivity(mainIntent);
        finish();
    }

    public void irMapa(View v){
        Intent mainIntent = new Intent().setClass(ResponderMensaje.this, Mapa.class);
        startActivity(mainIntent);
        finish();
    }

    public void enviarMensaje(View v){
        String texto_usuaria = texto.getText().toString();
        // Only a completely empty field is rejected; text made of spaces is sent.
        if(texto_usuaria.equalsIgnoreCase("")){
            validador_datos.setVisibility(View.VISIBLE);
            // The TimerTask runs on the Timer's background thread, so hiding the view is posted
            // back through runOnUiThread.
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
            // The marker hides itself 2000 ms after it appears.
            timer.schedule(task, 2000);

        }
        else{
            final ProgressDialog pd = new ProgressDialog(context);
            pd.setTitle("Enviado Información...");
            pd.setMessage("Por favor espere...");
            // The dialog cannot be dismissed by the user; only the response handlers below close
            // it.
            pd.setCancelable(false);
            pd.show();

            RequestParams params = new RequestParams();
            params.put("email", prefs.getString("email",""));
            Log.d("PREGUNTA A LA MATRONA", " ********* id_usuaria - Envia --> "+prefs.getInt("id_usuaria",0)+" **********");
            // The id is stored as an int and sent as text; 0 is sent when it is absent.
            params.put("id_usuaria", ""+prefs.getInt("id_usuaria",0));
            params.put("nombre_medicamento", prefs.getString("nombre_medicamento",""));
            params.put("nombre_farmacia", prefs.getString("nombre_farmacia",""));
            params.put("region", prefs.getString("region",""));
            params.put("comuna", prefs.getString("comuna",""));
            params.put("rut_medico", prefs.getString("rut_medico",""));
            params.put("fecha_registro", prefs.getString("fecha_registro",""));
            // cupon_actual is stored as a string and normalised through parseInt, e.g. "05" is
            // sent as "5"; a missing value sends "0".
            params.put("mes_actual", ""+Integer.parseInt(prefs.getString("cupon_actual","0")));
            params.put("pregunta", texto_usuaria);
            params.put("id_pregunta_rel", id_pregunta);
            params.put("usuario_asig", usuario_asig);


            final AsyncHttpClient client = new AsyncHttpClient();
            client.post(getApplicationContext(), BASE_URL, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject json_resp) {
                    Log.d("resp api login", json_resp.toString());
                    try {
                        boolean status = json_resp.getBoolean("exito");
                        Log.d("Respuesta_result",""+status);
                        if(status) {
                            // The dialog is closed before navigating so it does not outlive the
                            // finished activity.
                            pd.cancel();
                            Intent mainIntent = new Intent().setClass(context, Matronas.class);
                            // CLEAR_TASK together with NEW_TASK makes Matronas the only activity
                            // in a new task, so Back cannot reach this form again.
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mainIntent);
                            finish();
                            // A Toast is not tied to the activity window, so it still shows after
                            // finish().
                            Toast.makeText(context,"Consulta enviada correctamente",Toast.LENGTH_SHORT).show();

                        }
                        else{
                            pd.cancel();
                            // The "exito" false path expects an "error" message; if it is missing,
                            // getString throws and the catch below shows a generic one.
                            String result = json_resp.getString("error");
                            Toast.makeText(getApplicationContext(),result, Toast.LENGTH_SHORT).show();
                            client.removeAllHeaders();
                        }

                    } catch (Exception e) {
                        // This path runs when "exito" is missing or not a boolean, or when any
                        // step above throws; the dialog is still closed.
                        pd.cancel();
                        Toast.makeText(getApplicationContext(), "Error al enviar mensaje", Toast.LENGTH_SHORT).show();
                        Log.e("log error", "" + e.getMessage());

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    pd.cancel();
                    Log.d("Respuesta_ser",throwable.toString());
                    Toast.makeText(getApplicationContext(), "Error al enviar mensaje", Toast.LENGTH_SHORT).show();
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
