/*
 * Shows the user's discount coupons and lets her request a new one. For a validated user, onCreate
 * posts the identity fields stored in shared preferences to the coupon list endpoint. Both that
 * request and the generation request then replace the local SQLite coupon table with the server's
 * list, update the counter text and rewire the generate button, after which cargarDataCupones
 * fills the ListView from the table. Generation always passes through the confirmation dialog in
 * generarCupon before generarCupones posts. The preferences editor, the database handle and the
 * button listener are shared by these asynchronous callbacks, and the helper is only closed in
 * onDestroy.
 */
package com.evridex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evridex.app.adapters.AdapterListaCupones;
import com.evridex.app.basedatos.BaseDeDatosSQLiteHelper;
import com.evridex.app.clases.DatosCupones;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cupones extends Activity {

	/**
	 * Keeps the activity itself as the context, because the progress dialogs, the alert dialog and
	 * the toasts inside anonymous listeners need an activity context rather than the application
	 * context.
	 */
	final Context context = this;
	ListView vistaListaCupones;
	Button btn_generar_cupon;
	SharedPreferences prefs = null;
	SharedPreferences.Editor editor = null;
	private static final String BASE_URL = "https://cupones.example/api/obtener_cupones_nuevo.php";
	private static final String BASE_URL_GENERAR = "https://cupones.example/api/generar_cupon.php";
	/**
	 * Opened once in onCreate and reused by every callback that clears, stores or lists coupons.
	 */
	private SQLiteDatabase db;
	BaseDeDatosSQLiteHelper usdbh;
	String TAG = "-- CUPONES --";
	RelativeLayout usuaria_no_regsitrada;
	TextView texto_cupones;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cupones);
		vistaListaCupones = (ListView) findViewById(R.id.lista_cupones);
		btn_generar_cupon = (Button) findViewById(R.id.btn_generar_cupon);
		texto_cupones = (TextView) findViewById(R.id.texto_cupones);
		usuaria_no_regsitrada = (RelativeLayout) findViewById(R.id.usuaria_no_regsitrada);

		// The same preferences file is read by DetalleCupon, so the keys written here
		// (cupones_descargados, primera_generacion) are visible app-wide.
		prefs = getSharedPreferences("Preferencias_Musa", Context.MODE_PRIVATE);
		editor = prefs.edit();
		boolean user_validado = prefs.getBoolean("user_validado", false);
		String farmacia = prefs.getString("nombre_farmacia", "");
		TextView logo_farmacia = (TextView) findViewById(R.id.img_farmacia);

		// Defaults to true, so a user who has never generated a coupon gets the generate button
		// wired straight away.
		boolean primera_generacion = prefs.getBoolean("primera_generacion", true);

		usdbh = new BaseDeDatosSQLiteHelper(this, "DB_Musa", null, 1);
		db = usdbh.getWritableDatabase();
		// An unvalidated user only sees the registration panel: no request is sent and the button
		// gets no listener.
		if (user_validado == true) {
			// In this branch the button is wired before the download finishes, so a tap works even
			// if the download fails. In the other branch the listener only comes from a successful
			// download response.
			if (primera_generacion == true) {
				descargarDataCupones();
				btn_generar_cupon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						generarCupon();
					}
				});
			} else {
				usuaria_no_regsitrada.setVisibility(View.INVISIBLE);
				descargarDataCupones();
			}
		} else {
			usuaria_no_regsitrada.setVisibility(View.VISIBLE);
		}
		// The stored pharmacy key picks the label text, ignoring case. Any other value, including
		// the empty default, leaves the layout's own text.
		if (farmacia.equalsIgnoreCase("CRUZ_VERDE") == true)
			logo_farmacia.setText("Farmacia Cruz Verde");
		if (farmacia.equalsIgnoreCase("SALCOBRAND") == true)
			logo_farmacia.setText("Farmacia Salcobrand");
		if (farmacia.equalsIgnoreCase("AHUMADA") == true)
			logo_farmacia.setText("Farmacia Ahumada");

	}

	@Override
	protected void onDestroy() {
		// Closing the helper also releases the writable database opened in onCreate.
		usdbh.close();
		super.onDestroy();
	}

	/**
	 * Rebuilds the adapter from whatever the coupon table holds at that moment. It is called only
	 * after a successful response has rewritten the table. The read runs on the UI thread between
	 * showing and cancelling the dialog.
	 */
	private void cargarDataCupones() {


		final ProgressDialog pd = new ProgressDialog(context);
		pd.setTitle("Cargando Información...");
		pd.setMessage("Por favor espere...");
		pd.setCancelable(false);
		pd.show();
		//Recupero la lista de cupones.
		ArrayList<DatosCupones> listaCupones = usdbh.listar_cupones(db);

		//Construyo el adapatador
		AdapterListaCupones adapter = new AdapterListaCupones(this, listaCupones);

		//Agrego los datos a la vista
		vistaListaCupones.setAdapter(adapter);
		pd.cancel();

	}

	/**
	 * Fetches the user's current coupons without generating one, and applies the same table,
	 * counter and button updates as generarCupones, except that primera_generacion is left
	 * untouched.
	 */
	private void descargarDataCupones() {

		final ProgressDialog pd = new ProgressDialog(context);
		pd.setTitle("Descargando Información...");
		pd.setMessage("Por favor espere...");
		pd.setCancelable(false);
		pd.show();

		/*Parámetros a subir al servidor****/
		RequestParams params = new RequestParams();

		// The preferences are read on every call, so changes saved elsewhere apply to the next
		// request. Missing values are sent as 0 or an empty string.
		params.put("id_usuaria", prefs.getInt("id_usuaria", 0));
		params.put("rut_medico", prefs.getString("rut_medico", ""));
		params.put("nombre_farmacia", prefs.getString("nombre_farmacia", ""));
		params.put("nombre_medicamento", prefs.getString("nombre_medicamento", ""));

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(getApplicationContext(),
				BASE_URL, params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject json_resp) {
						// called when response HTTP status is "200 OK"
						Log.d("resp api login", json_resp.toString());
						try {
							/*************RESPUESTA DE LA API *****/
							boolean status = json_resp.getBoolean("exito");
							Log.d("Respuesta_result", status + "");
							// When exito is false, the server's error text is shown and the local
							// table is left as it was.
							if (status == true) {
								boolean genera_proximo = json_resp.getBoolean("genera_proximo");

								pd.cancel();
								//cupones para agregar a la bd
								JSONArray json_array_cupones = json_resp.getJSONArray("cupones");
								// The table is emptied before inserting, so it mirrors exactly the
								// server's array. An empty array leaves no coupons and the counter
								// reads "0/" plus the total.
								usdbh.borrar_cupones(db);
								String num_mes_cupon = "0";
								String totalCupones = json_resp.getString("totalCupones");
								int dias_faltantes = 20;
								// Each coupon is stored as DISPONIBLE with 0, plus the user's
								// name, medicine and rut from preferences. A non-numeric
								// num_mes_cupon throws here after the table was already cleared,
								// so only the earlier rows remain.
								for (int i = 0; i < json_array_cupones.length(); i++) {
									JSONObject jsonobject = json_array_cupones.getJSONObject(i);
									usdbh.guardar_cupones(db, jsonobject.getString("cod_cupon"), "DISPONIBLE",
											0, jsonobject.getString("fecha_fin_cupon"),
											prefs.getString("nombre_medicamento", ""),
											prefs.getString("nombre_completo", ""),
											Integer.parseInt(jsonobject.getString("num_mes_cupon")),
											prefs.getString("rut", ""));
									// Only the last element's values survive the loop. For
									// example, if the last coupon has dias_diferencia "-7", the
									// disabled-button toast reports 7 days.
									num_mes_cupon = jsonobject.getString("num_mes_cupon");
									dias_faltantes = Integer.parseInt(jsonobject.getString("dias_diferencia")) * -1;
								}

								editor.putBoolean("cupones_descargados", true);
								editor.commit();
								texto_cupones.setText("Cupones generados: " + num_mes_cupon + "/" + totalCupones);
								// genera_proximo alone decides between the active style with the
								// confirmation dialog and the inactive style that only explains
								// the remaining wait.
								if (genera_proximo == true) {
									btn_generar_cupon.setBackgroundResource(R.drawable.boton_redondo);
									btn_generar_cupon.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											generarCupon();
										}
									});
								} else {
									btn_generar_cupon.setBackgroundResource(R.drawable.boton_redondo_des);
									final int finalDias_faltantes = dias_faltantes;
									btn_generar_cupon.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Toast.makeText(context,
													"Recuerda que la generación de cupones se activa cada 20 días. Quedan " + finalDias_faltantes + " días"
													, Toast.LENGTH_SHORT).show();
										}
									});
								}
								cargarDataCupones();
							} else {
								pd.cancel();
								String result = json_resp.getString("error");
								Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
								client.removeAllHeaders();

							}
						} catch (Exception e) {
							pd.cancel();
							Toast.makeText(getApplicationContext(), "Error al descargar la información", Toast.LENGTH_SHORT).show();
							Log.e("log error", "" + e.getMessage());

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						// Covers non-JSON answers and network errors; the JSON variant below
						// forwards here, so both show the same toast.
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
	 * Asks for confirmation first, since the dialog text warns that a new coupon makes the current
	 * one inactive. Only "SI" triggers the request.
	 */
	public void generarCupon() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Generar Cupon");
		builder.setMessage("Al momento de generar tu nuevo cupón el actual (si es que tienes generado) quedara inactivo ¿Estas segura?");
		builder.setCancelable(true);
		builder.setPositiveButton(
				" SI ",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						generarCupones();
					}
				});

		builder.setNegativeButton(
				" NO ",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alerta = builder.create();
		alerta.show();


	}

	/**
	 * Posts the same four fields to the generation endpoint and handles the response exactly like
	 * descargarDataCupones, with one difference: it also records that a first coupon was
	 * generated.
	 */
	private void generarCupones() {
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setTitle("Generando Cupon...");
		pd.setMessage("Por favor espere...");
		pd.setCancelable(false);
		pd.show();

		/*Parámetros a subir al servidor****/
		RequestParams params = new RequestParams();

		params.put("id_usuaria", prefs.getInt("id_usuaria", 0));
		params.put("rut_medico", prefs.getString("rut_medico", ""));
		params.put("nombre_farmacia", prefs.getString("nombre_farmacia", ""));
		params.put("nombre_medicamento", prefs.getString("nombre_medicamento", ""));

		Log.d(TAG, "ID USUARIA ENVIADA ----> " + prefs.getInt("id_usuaria", 0));

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(getApplicationContext(),
				BASE_URL_GENERAR, params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject json_resp) {
						// called when response HTTP status is "200 OK"
						Log.d("resp api login", json_resp.toString());
						try {
							/*************RESPUESTA DE LA API *****/
							boolean status = json_resp.getBoolean("exito");
							Log.d("Respuesta_result", status + "");
							if (status == true) {
								boolean genera_proximo = json_resp.getBoolean("genera_proximo");

								pd.cancel();
								//cupones para agregar a la bd
								JSONArray json_array_cupones = json_resp.getJSONArray("cupones");
								usdbh.borrar_cupones(db);
								String num_mes_cupon = "0";
								String totalCupones = json_resp.getString("totalCupones");
								int dias_faltantes = 20;
								for (int i = 0; i < json_array_cupones.length(); i++) {
									JSONObject jsonobject = json_array_cupones.getJSONObject(i);
									usdbh.guardar_cupones(db, jsonobject.getString("cod_cupon"), "DISPONIBLE",
											0, jsonobject.getString("fecha_fin_cupon"),
											prefs.getString("nombre_medicamento", ""),
											prefs.getString("nombre_completo", ""),
											Integer.parseInt(jsonobject.getString("num_mes_cupon")),
											prefs.getString("rut", ""));
									num_mes_cupon = jsonobject.getString("num_mes_cupon");
									dias_faltantes = Integer.parseInt(jsonobject.getString("dias_diferencia")) * -1;
								}

								editor.putBoolean("cupones_descargados", true);
								// After this commit, later launches take the onCreate branch that
								// hides the registration panel and wires the button only from the
								// download response.
								editor.putBoolean("primera_generacion", false);
								editor.commit();
								texto_cupones.setText("Cupones generados: " + num_mes_cupon + "/" + totalCupones);
								if (genera_proximo == true) {
									btn_generar_cupon.setBackgroundResource(R.drawable.boton_redondo);
									btn_generar_cupon.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											generarCupon();
										}
									});
								} else {
									btn_generar_cupon.setBackgroundResource(R.drawable.boton_redondo_des);
									final int finalDias_faltantes = dias_faltantes;
									btn_generar_cupon.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Toast.makeText(context,
													"Recuerda que la generación de cupones se activa cada 20 días. Quedan " + finalDias_faltantes + " días"
													, Toast.LENGTH_SHORT).show();
										}
									});
								}
								cargarDataCupones();
							} else {
								pd.cancel();
								String result = json_resp.getString("error");
								Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
								client.removeAllHeaders();

							}
						} catch (Exception e) {
							pd.cancel();
							Toast.makeText(getApplicationContext(), "Error al descargar la información", Toast.LENGTH_SHORT).show();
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

	//IR A MENU PRINCIPAL
	public void irHome(View v) {
		// Each navigation method finishes this activity after starting the next one, so Back does
		// not return to the coupon list.
		Intent intent = new Intent(this, MenuInicial.class);
		startActivity(intent);
		finish();
	}

	public void irPastillero(View v) {
		Intent intent = new Intent(this, Pastillero.class);
		startActivity(intent);
		finish();
	}

	public void irMatronas(View v) {
		Intent intent = new Intent(this, Matronas.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Does nothing, because the user is already on the coupon screen.
	 */
	public void irCupones(View v) {

	}

	public void irRegistro(View v) {
		Intent intent = new Intent(this, CrearCuenta.class);
		startActivity(intent);
		finish();
	}

	public void irMapa(View v) {
		Intent intent = new Intent(this, Mapa.class);
		startActivity(intent);
		finish();
	}

	public void crearCuenta(View v) {
		Intent intent = new Intent(this, Introduccion.class);
		startActivity(intent);
		finish();
	}

}
