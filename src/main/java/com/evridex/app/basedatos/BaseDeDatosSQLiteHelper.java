/*
 * Creates and rebuilds the local SQLite schema of four tables, and reads and writes rows of the
 * Cupones table. Each coupon method works on the SQLiteDatabase handle the caller passes in, so it
 * runs within whatever transaction that caller holds. guardar_cupones keeps one logical coupon per
 * discount code. listar_cupones turns the rows into DatosCupones objects sorted by validity date.
 * actualizar_estado_cupon changes only the status fields of existing rows, and borrar_cupones
 * empties the table; the other three tables are only created and dropped here.
 */
package com.evridex.app.basedatos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evridex.app.clases.DatosCupones;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BaseDeDatosSQLiteHelper extends SQLiteOpenHelper {
	
	/**
	 * The four CREATE statements live in fields so that onCreate and onUpgrade build the same
	 * schema. No table declares a key, so one row per codigo_descuento holds only because
	 * guardar_cupones checks before inserting.
	 */
	private String sqlCupones        = "CREATE TABLE Cupones (codigo_descuento TEXT, estado TEXT, expirado INTEGER, fecha_validez TEXT, medicamento TEXT, nombre_usuaria TEXT, num_cupon INTEGER, rut_usuaria TEXT)";
	private String sqlMensajeMatrona = "CREATE TABLE MensajeMatrona (asunto TEXT, email TEXT, fecha_actualizada TEXT, id_mensaje INTEGER, id_mensaje_asociado INTEGER, mensaje TEXT, nombre TEXT, tipo_mensaje TEXT)";
	private String sqlMensajesIncio  = "CREATE TABLE MensajesIncio (fecha TEXT, id_asociado INTEGER, texto TEXT, tipo_mensaje TEXT)";
	private String sqlNotas          = "CREATE TABLE Notas (fecha_nota TEXT, hora_alarma TEXT, id_nota INTEGER, repetir INTEGER, texto_nota TEXT, titulo_nota TEXT, tono_alarma TEXT)";
	String TAG = "BASE DE DATOS";
	
	/**
	 * The version given here decides when SQLiteOpenHelper calls onCreate (no database file yet)
	 * or onUpgrade (stored version lower).
	 */
	public BaseDeDatosSQLiteHelper(Context contexto, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
		super(contexto, nombre, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sqlCupones);
		db.execSQL(sqlMensajeMatrona);
		db.execSQL(sqlMensajesIncio);
		db.execSQL(sqlNotas);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any upgrade drops every table with all its rows and recreates them empty. IF EXISTS lets
		// this run even when a table was never created.
		db.execSQL("DROP TABLE IF EXISTS Cupones");
		db.execSQL("DROP TABLE IF EXISTS MensajeMatrona");
		db.execSQL("DROP TABLE IF EXISTS MensajesIncio");
		db.execSQL("DROP TABLE IF EXISTS Notas");
		
		db.execSQL(sqlCupones);
		db.execSQL(sqlMensajeMatrona);
		db.execSQL(sqlMensajesIncio);
		db.execSQL(sqlNotas);
	}
	
	/**
	 * Upsert keyed on codigo_descuento: if any row already has that code, every matching row is
	 * overwritten, otherwise one new row is inserted.
	 */
	public void guardar_cupones(SQLiteDatabase db, String codigo_descuento, String estado, int expirado, String fecha_validez, String medicamento, String nombre_usuaria, int num_cupon, String rut_usuaria){
		
		// band becomes true when the lookup returns at least one row, which chooses update over
		// insert below.
		boolean band = false;
		String[] args = {String.valueOf(codigo_descuento)};
		String query = "SELECT codigo_descuento FROM Cupones where codigo_descuento=?";
		Cursor c = db.rawQuery(query, args);
		
		if (c.moveToFirst()) {
	         do {
	        	 band = true;
	        	 
	         } while(c.moveToNext());
	    }
		c.close();
		
		if(band){
			
			ContentValues cv = new ContentValues();
	        cv.put("codigo_descuento", codigo_descuento);
	        cv.put("estado", estado);
	        cv.put("expirado", expirado);
	        cv.put("fecha_validez", fecha_validez);
	        cv.put("medicamento", medicamento);
	        cv.put("nombre_usuaria", nombre_usuaria);
	        cv.put("num_cupon", num_cupon);
	        cv.put("rut_usuaria", rut_usuaria);
	        db.update("Cupones", cv, "codigo_descuento=?", args);
	        Log.d(TAG, "----************ ACTUALIZANDO CUPON ************----");
			
		}else{
			
			ContentValues nuevoRegistro = new ContentValues();
			nuevoRegistro.put("codigo_descuento", codigo_descuento);
			nuevoRegistro.put("estado", estado);
			nuevoRegistro.put("expirado", expirado);
	        nuevoRegistro.put("fecha_validez", fecha_validez);
	        nuevoRegistro.put("medicamento", medicamento);
	        nuevoRegistro.put("nombre_usuaria", nombre_usuaria);
	        nuevoRegistro.put("num_cupon", num_cupon);
	        nuevoRegistro.put("rut_usuaria", rut_usuaria);
	        db.insert("Cupones", null, nuevoRegistro);
	        Log.d(TAG, "----************ NUEVO REGISTRO CUPONES ************----");
		}
	}
	
	public ArrayList<DatosCupones> listar_cupones(SQLiteDatabase db) {
		ArrayList<DatosCupones> listaCupones = new ArrayList<DatosCupones>();
		// Ordering by fecha_validez is a text sort. It matches date order only while the stored
		// text keeps the zero-padded yyyy-MM-dd form that the parse below expects.
		Cursor c = db.rawQuery(
						"SELECT codigo_descuento, estado, expirado, fecha_validez, medicamento, nombre_usuaria, num_cupon, rut_usuaria FROM Cupones order by fecha_validez asc", null);
		
		try {
			if (c.moveToFirst()) {
		         do {
		        	 // The INTEGER column maps to a boolean: 0 gives false, and any other value,
		        	 // such as 1, gives true.
		        	 boolean expirado = c.getInt(2) != 0;
		        	 Log.v(TAG, " CUPON -- codigo_descuento --> " + c.getString(0) + " -- estado " + c.getString(1)
		        			 + " -- expirado " + expirado + " -- fecha_validez " + c.getString(3) + " -- medicamento "
		        			 + c.getString(4) + " -- nombre_usuaria " + c.getString(5) + " -- num_cupon " + c.getInt(6)
		        			 + " -- rut_usuaria " + c.getString(7));
		        	 
		        	 // The values from here to the parse are used only for logging. The list gets
		        	 // its status from the stored estado, not from these dates.
		        	 SimpleDateFormat formateador = new SimpleDateFormat("yyyy-MM-dd");
		        	 Date fecha_hoy = new Date();
		        	 Calendar calen = Calendar.getInstance();
		        	 calen.setTime(fecha_hoy);
		        	 // Moves the calendar to the last day of the current month, e.g. any day in
		        	 // April gives April 30.
		        	 calen.set(Calendar.DAY_OF_MONTH, calen.getActualMaximum(Calendar.DAY_OF_MONTH));
		        	 Date ultimo_dia_mes = calen.getTime();
		        	 // Date text that does not match yyyy-MM-dd throws ParseException here, which
		        	 // ends the loop; the catch below then returns only the coupons added before
		        	 // it.
		        	 Date fecha_validez = formateador.parse(c.getString(3));
		        	 Log.v(TAG, " 0 - FECHA HOY " + fecha_hoy + " --- FECHA VALIDEZ " + fecha_validez + " --- FIN MES " + ultimo_dia_mes);
		        	 
		        	 String estado = c.getString(1);
		        	 // num_cupon is handed over as text, e.g. a stored 7 becomes "7", because
		        	 // DatosCupones keeps it as a String.
		        	 listaCupones.add(new DatosCupones(
		        			 				c.getString(0),
		        			 				estado,
		        			 				expirado,
		        			 				c.getString(3),
		        			 				c.getString(4),
		        			 				c.getString(5),
		        			 				"" + c.getInt(6),
		        			 				c.getString(7)
		        			 			)
		        	 );
		         } while(c.moveToNext());
		    }
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		// Never null: an empty table or an error before the first row yields an empty list.
		return listaCupones;
	}
	
	/**
	 * Changes estado and expirado of the rows with this code and writes the code back unchanged.
	 * When no row matches, nothing is written, whereas guardar_cupones would insert.
	 */
	public void actualizar_estado_cupon(SQLiteDatabase db, String codigo_descuento, String estado, int expirado){
		
		ContentValues valores = new ContentValues();
		valores.put("codigo_descuento", codigo_descuento);
		valores.put("estado", estado);
		valores.put("expirado", expirado);
	    
		db.update("Cupones", valores, "codigo_descuento=?", new String[]{String.valueOf(codigo_descuento)});
		Log.d(TAG, "----************ ACTUALIZANDO ESTADO CUPON ************----");
    }
	
	public void borrar_cupones(SQLiteDatabase db){
		
		// Removes all coupon rows but keeps the table, so later calls to guardar_cupones insert
		// fresh rows.
		db.execSQL("delete from Cupones");
		Log.d(TAG, "----************ BORRANDO CUPONES ************----");
	}
	
}
