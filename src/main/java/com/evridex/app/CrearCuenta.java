/*
 * Validates a sign-up form and posts it to the registration endpoint with an asynchronous HTTP
 * client. crearCuenta requires every text field to be non-empty and the RUT to pass Rut.validar.
 * It then shows a non-cancelable progress dialog and sends the fields as form parameters. A JSON
 * reply with "exito" true opens IngresarApp and finishes this screen; a false flag only shows the
 * server's message. A transport failure or an error reply shows a generic toast.
 */
package com.evridex.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Account form: the profile fields that login.php gives back, posted to registro.php; on success
 * the user goes on to log in.
 */
public class CrearCuenta extends Activity {

    /**
     * The activity as a Context, for the toasts shown during validation.
     */
    final Context context = this;

    EditText edit_rut, edit_contrasena, edit_nombre_completo, edit_email, edit_medicamento,
            edit_rut_medico, edit_region, edit_comuna;
    Spinner spinner_farmacia;

    /**
     * This is the full endpoint address; the post sends to it directly.
     */
    private static final String BASE_URL = "https://portal-salud.example/api_musa/registro.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_crear_cuenta);

        edit_rut = (EditText) findViewById(R.id.edit_rut);
        edit_contrasena = (EditText) findViewById(R.id.edit_contrasena);
        edit_nombre_completo = (EditText) findViewById(R.id.edit_nombre_completo);
        edit_email = (EditText) findViewById(R.id.edit_email);
        spinner_farmacia = (Spinner) findViewById(R.id.spinner_farmacia);
        edit_medicamento = (EditText) findViewById(R.id.edit_medicamento);
        edit_rut_medico = (EditText) findViewById(R.id.edit_rut_medico);
        edit_region = (EditText) findViewById(R.id.edit_region);
        edit_comuna = (EditText) findViewById(R.id.edit_comuna);
    }

    public void crearCuenta(View view){

        EditText[] campos = {edit_rut, edit_contrasena, edit_nombre_completo, edit_email,
                edit_medicamento, edit_rut_medico, edit_region, edit_comuna};
        // Stops at the first empty field. The pharmacy spinner is not part of this check.
        for (EditText campo : campos) {
            if (campo.getText().toString().equalsIgnoreCase("")) {
                Toast.makeText(context, "Debe completar todos los datos", Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Runs only after the empty check, so an empty RUT gets the "complete all fields" message
        // rather than "Rut invalido".
        if (!Rut.validar(edit_rut.getText().toString())) {
            Toast.makeText(context, "Rut invalido", Toast.LENGTH_LONG).show();
            return;
        }

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setTitle("Creando Cuenta...");
        pd.setMessage("Por favor espere...");
        // Because the dialog is not cancelable, each callback path below, including the catch,
        // must cancel it, or it would stay on screen.
        pd.setCancelable(false);
        pd.show();

        // The RUT is sent normalised: typed as "12.345.678-5" or "123456785", it goes out as
        // "12345678-5", and a lowercase k becomes K.
        RequestParams params = new RequestParams();
        // Sent as login.php expects it: without dots, with the dash.
        params.put("rut", Rut.formatear(edit_rut.getText().toString()).replace(".", ""));
        params.put("password", edit_contrasena.getText().toString());
        params.put("nombre_completo", edit_nombre_completo.getText().toString());
        params.put("email", edit_email.getText().toString());
        params.put("nombre_farmacia", spinner_farmacia.getSelectedItem().toString());
        params.put("nombre_medicamento", edit_medicamento.getText().toString());
        params.put("rut_medico", edit_rut_medico.getText().toString());
        params.put("region", edit_region.getText().toString());
        params.put("comuna", edit_comuna.getText().toString());

        AsyncHttpClient client = new AsyncHttpClient();
        // The handler is created on the UI thread, so its callbacks are delivered there and can
        // touch the dialog, toasts and activities.
        client.post(getApplicationContext(), BASE_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("resp api registro", response.toString());
                try {
                    // getBoolean throws if "exito" is missing or not a boolean. The catch below
                    // then closes the dialog and only logs, with no toast.
                    boolean status = response.getBoolean("exito");
                    pd.cancel();
                    // The server's message comes under "error" on both branches.
                    String mensaje = response.getString("error");
                    Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_SHORT).show();
                    // The user moves on only when "exito" is true. finish() removes this form, so
                    // Back from the login screen does not return to it.
                    if (status) {
                        Intent intent = new Intent(CrearCuenta.this, IngresarApp.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    pd.cancel();
                    Log.e("log error", "" + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                pd.cancel();
                Log.d("Respuesta_ser", throwable.toString());
                Toast.makeText(getApplicationContext(), "Error al crear la cuenta", Toast.LENGTH_SHORT).show();
            }

            // Delegates to the String overload above. If errorResponse is null, String.valueOf
            // passes it on as the text "null" instead of failing.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // No answer, or an error answer in JSON, arrives here: handled as the one above.
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }
}
