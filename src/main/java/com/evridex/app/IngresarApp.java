/*
 * Signs a user in with a RUT and password, and offers password recovery for a RUT. A focus
 * listener checks the RUT with Rut.validar when the field loses focus, rewrites it with
 * Rut.formatear and records the outcome in rut_valido. irValidarCuenta relies on that flag without
 * checking again. On a successful login the profile fields from the response are committed to the
 * "Preferencias_Musa" preferences before MenuInicial starts in a cleared task. olvidarContrasena
 * checks the RUT itself and posts it to the recovery endpoint.
 */
package com.evridex.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import org.json.JSONObject;

public class IngresarApp extends Activity {

    final Context context = this;

    EditText edit_rut,edit_contrasena;
    ImageView ok_rut,ok_contrasena,fondo_background,foto_perfil;
    /**
     * Set only by the focus listener in onCreate, so it stays false until the RUT field has lost
     * focus at least once.
     */
    boolean rut_valido = false;

    SharedPreferences prefs = null;
    /**
     * Created once in onCreate and reused by the login callback; puts stay pending in it until
     * commit is called.
     */
    SharedPreferences.Editor editor = null;

    String TAG = "INGRESAR APP";

    //PARA DESCARGAR LA INFORMACIÓN
    private static final String BASE_URL = "https://portal-salud.example/api_musa/login.php";
    /**
     * Password-recovery endpoint; olvidarContrasena sends it only the "rut" parameter.
     */
    private static final String BASE_URL_CONTRASENA = "https://portal-salud.example/api_musa/olvide_contrasena.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ingresar_app);

        // Both image views must be found before cargarFotoBackground and cargarFotoPerfil run at
        // the end of onCreate.
        fondo_background = (ImageView)findViewById(R.id.fondo_background_ingresar);
        foto_perfil = (ImageView)findViewById(R.id.foto_user);

        //archivo donde estaran almacenados los datos
        prefs = getSharedPreferences("Preferencias_Musa", MODE_PRIVATE);
        editor = prefs.edit();

        edit_rut = (EditText)findViewById(R.id.edit_rut);
        edit_contrasena = (EditText)findViewById(R.id.edit_contrasena);
        ok_rut = (ImageView)findViewById(R.id.ok_rut);
        ok_contrasena = (ImageView)findViewById(R.id.ok_contrasena);

        edit_rut.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs only when the field loses focus, not on each keystroke.
                if (!hasFocus){
                    //cuando pierda el foco se valida el rut
                    if(edit_rut.getText().toString().equalsIgnoreCase("")){
                        // An empty field hides the check mark and clears the flag without showing
                        // a message.
                        ok_rut.setVisibility(View.INVISIBLE);
                        rut_valido =false;
                    }
                    else{
                        if (!Rut.validar(edit_rut.getText().toString())){
                            Toast.makeText(context,"Rut invalido",Toast.LENGTH_LONG).show();
                            // The invalid text is cleared, so the user must type the RUT again.
                            edit_rut.setText("");
                            rut_valido=false;
                            ok_rut.setVisibility(View.INVISIBLE);
                        }
                        else{
                            ok_rut.setVisibility(View.VISIBLE);
                            // The field is replaced with Rut.formatear's output; that formatted
                            // text is what the login stores as "rut", while the request strips its
                            // dots.
                            edit_rut.setText(Rut.formatear(edit_rut.getText().toString()));
                            rut_valido =true;

                        }


                    }
                }
            }
        });

        cargarFotoBackground();
        cargarFotoPerfil();

    }

    public void irValidarCuenta(View view){

        // This hyphen test runs first and ignores rut_valido, so text lacking '-' gets this
        // message even when the flag is true.
        if (!edit_rut.getText().toString().contains("-")){
            Toast.makeText(context,"Debe ingresar el rut con el guion",Toast.LENGTH_LONG).show();
        }
        else if (rut_valido){

            // Not cancelable; every callback path below closes it.
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setTitle("Validando Información...");
            pd.setMessage("Por favor espere...");
            pd.setCancelable(false);
            pd.show();

            RequestParams params = new RequestParams();
            // String.replace removes every '.', so "12.345.678-5" is sent as "12345678-5" and the
            // hyphen stays.
            params.put("rut",edit_rut.getText().toString().replace(".",""));
            // The password is sent as typed; an empty one is not blocked here.
            params.put("password",edit_contrasena.getText().toString());

            AsyncHttpClient client = new AsyncHttpClient();
            client.post(getApplicationContext(), BASE_URL, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject json_resp) {
                    Log.d("resp api login",json_resp.toString());
                    try {
                        // A response with no boolean "exito" throws here and lands in the catch.
                        boolean status = json_resp.getBoolean("exito");
                        Log.d("Respuesta_result",""+status);

                        if(status){
                            pd.cancel();
                            //una vez validado el usuario se llama a la actividad de menu inicial
                            Intent intent = new Intent(IngresarApp.this,MenuInicial.class);
                            // NEW_TASK with CLEAR_TASK drops this screen and any earlier ones, so
                            // Back from MenuInicial does not return to the login.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            //guardo la información del usuario y lo marco como validado
                            editor.putBoolean("user_validado",true);
                            // Each getInt or getString throws if its key is missing; the catch
                            // then skips commit, so none of these values reach the file, though
                            // puts already made remain pending in the shared editor.
                            editor.putInt("id_usuaria",json_resp.getInt("id_usuaria"));
                            editor.putString("rut",edit_rut.getText().toString());
                            editor.putString("nombre_completo",json_resp.getString("nombre_completo"));
                            editor.putString("nombre_farmacia",json_resp.getString("nombre_farmacia"));
                            editor.putString("nombre_medicamento",json_resp.getString("nombre_medicamento"));
                            editor.putString("rut_medico",json_resp.getString("rut_medico"));
                            editor.putString("region",json_resp.getString("region"));
                            editor.putString("comuna",json_resp.getString("comuna"));
                            editor.putString("email",json_resp.getString("email"));
                            editor.putString("fecha_registro",json_resp.getString("fecha_registro"));
                            editor.putString("descuento",json_resp.getString("descuento"));

                            // commit writes synchronously, so every value is on disk before
                            // MenuInicial is started.
                            editor.commit();

                            startActivity(intent);
                            finish();
                        }
                        else{
                            pd.cancel();
                            // The server's "error" text is shown as it comes; if that key is
                            // missing, the catch closes the dialog with no message.
                            String result = json_resp.getString("error");

                            // se muestra el mensaje de error del servidor...
                            Toast.makeText(getApplicationContext(),result,Toast.LENGTH_SHORT).show();
                            //borramos los header del cliente
                            client.removeAllHeaders();
                        }
                    } catch (Exception e) {
                        // Only logged here; the user sees the dialog close with no message.
                        pd.cancel();
                        Log.e("log error", "" + e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    pd.cancel();
                    Log.d("Respuesta_ser", throwable.toString());
                    Toast.makeText(getApplicationContext(),"Error al ingresar",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // No answer, or an error answer in JSON, arrives here: handled as the one above.
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }
            });
        }
        else{
            // Reached when the text has a hyphen but the last focus check failed or never ran, for
            // example when the RUT was typed and the field never lost focus.
            Toast.makeText(context,"Rut invalido",Toast.LENGTH_LONG).show();
        }

    }

    //METODO DONDE SE CARGA LA FOTO DESDE LA SD CARD
    private void cargarFotoBackground(){
        // Looks for foto_user.png under Musa_App/foto_user on external storage; when the file is
        // absent the layout's own image stays. BitmapFactory.decodeFile returns null for an
        // undecodable file, which leaves the view with no bitmap.
        String nombre_foto = "foto_user.png";
        File ruta_sd = Environment.getExternalStorageDirectory();
        File image = new File(ruta_sd.getAbsolutePath() + "/Musa_App/foto_user/", nombre_foto);
        Log.d(TAG, "Ruta Fotos --> " + image.getAbsolutePath());
        if(image.exists()){
            Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
            fondo_background.setImageBitmap(bitmap);
        }
    }
    //METODO DONDE SE CARGA LA FOTO DESDE LA SD CARD
    private void cargarFotoPerfil(){
        // Same lookup as cargarFotoBackground, but for foto_perfil.png, shown in the profile image
        // view.
        String nombre_foto = "foto_perfil.png";
        File ruta_sd = Environment.getExternalStorageDirectory();
        File image = new File(ruta_sd.getAbsolutePath() + "/Musa_App/foto_user/", nombre_foto);
        Log.d(TAG, "Ruta Fotos --> " + image.getAbsolutePath());
        if(image.exists()){
            Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
            foto_perfil.setImageBitmap(bitmap);
        }
    }


    /**
     * Checks run in order: empty field, missing hyphen, then Rut.validar. It does not use
     * rut_valido, so it works even if the field never lost focus.
     */
    public void olvidarContrasena(View view){

        if(edit_rut.getText().toString().equalsIgnoreCase("")){
            Toast.makeText(context,"Debe ingresar el rut",Toast.LENGTH_LONG).show();
        }
        else{

            //VERIFICAMOS QUE EL RUT TENGA GUION
            if (!edit_rut.getText().toString().contains("-")){
                Toast.makeText(context,"Debe ingresar el rut con el guion",Toast.LENGTH_LONG).show();
            }
            else{
                if (!Rut.validar(edit_rut.getText().toString())){
                    Toast.makeText(context,"Rut invalido",Toast.LENGTH_LONG).show();
                    // As in the focus listener, an invalid RUT is cleared from the field.
                    edit_rut.setText("");
                }
                else{
                    final ProgressDialog pd = new ProgressDialog(this);
                    pd.setTitle("Validando Información...");
                    pd.setMessage("Por favor espere...");
                    pd.setCancelable(false);
                    pd.show();

                    RequestParams params = new RequestParams();
                    // Only the RUT, with its dots removed, is sent; the password field is ignored.
                    params.put("rut",edit_rut.getText().toString().replace(".",""));

                    AsyncHttpClient client = new AsyncHttpClient();
                    client.post(getApplicationContext(), BASE_URL_CONTRASENA, params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject json_resp) {
                            Log.d("resp api login",json_resp.toString());
                            try {
                                boolean status = json_resp.getBoolean("exito");
                                Log.d("Respuesta_result",""+status);

                                if(status){
                                    pd.cancel();
                                    //se vuelve a la introduccion y se muestra el mensaje del servidor
                                    Intent intent = new Intent(IngresarApp.this,Introduccion.class);
                                    // Clears the task so that Introduccion becomes the only
                                    // screen.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                    startActivity(intent);
                                    finish();
                                    // Even on success the message is read from the "error" key and
                                    // shown after finish; if that key is missing, the catch runs
                                    // after the new screen has already been started.
                                    String error = json_resp.getString("error");
                                    Toast.makeText(IngresarApp.this, error, Toast.LENGTH_SHORT).show();
                                }
                                else{
                                    pd.cancel();
                                    String result = json_resp.getString("error");

                                    // se muestra el mensaje de error del servidor...
                                    Toast.makeText(getApplicationContext(),result,Toast.LENGTH_SHORT).show();
                                    //borramos los header del cliente
                                    client.removeAllHeaders();
                                }
                            } catch (Exception e) {
                                // Logged only, with no message to the user.
                                pd.cancel();
                                Log.e("log error", "" + e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            pd.cancel();
                            Log.d("Respuesta_ser", throwable.toString());
                            Toast.makeText(getApplicationContext(),"Error al recuperar tu contraseña",Toast.LENGTH_SHORT).show();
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


}
