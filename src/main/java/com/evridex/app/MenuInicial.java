/*
 * Opens the local database and reads the rows of MensajesIncio, ordered by fecha descending, into
 * MensajeInicio objects. It shows them through AdapterListaMensajesInicio. The remaining public
 * methods are click handlers. The Pastillero, Matronas, Cupones and Mapa handlers finish this
 * activity after starting their screen.
 */
package com.evridex.app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.evridex.app.adapters.AdapterListaMensajesInicio;
import com.evridex.app.basedatos.BaseDeDatosSQLiteHelper;
import com.evridex.app.clases.MensajeInicio;

import java.util.ArrayList;

/**
 * Home screen: the feed of the MensajesIncio table, newest first, and the way to the notes and
 * the sections.
 */
public class MenuInicial extends AppCompatActivity {

    ListView vistaListaMensajes;
    Context context = this;

    /**
     * Opened once in onCreate and kept for the activity's life; cargarMensajes queries it.
     */
    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_menu_inicial);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        vistaListaMensajes = (ListView) findViewById(R.id.lista_mensajes);

        // The name "DB_Musa" and version 1 select the database file; getWritableDatabase then
        // opens or creates it on the UI thread.
        BaseDeDatosSQLiteHelper usdbh =
                new BaseDeDatosSQLiteHelper(context, "DB_Musa", null, 1);

        db = usdbh.getWritableDatabase();

        cargarMensajes();
    }

    void cargarMensajes(){
        ArrayList<MensajeInicio> listaMensajes = new ArrayList<MensajeInicio>();
        // The column order in this SELECT fixes the indexes read below: 0 is texto and 1 is
        // tipo_mensaje.
        Cursor c = db.rawQuery("SELECT texto, tipo_mensaje FROM MensajesIncio order by fecha desc", null);
        // moveToFirst is false for an empty table, which leaves the list empty and the feed with
        // no rows.
        if (c.moveToFirst()) {
            do {
                listaMensajes.add(new MensajeInicio(c.getString(0), c.getString(1)));
            } while (c.moveToNext());
        }
        // The cursor can be closed before the adapter is built, because each row's values were
        // already copied into a MensajeInicio.
        c.close();

        AdapterListaMensajesInicio adapter = new AdapterListaMensajesInicio(this, listaMensajes);
        vistaListaMensajes.setAdapter(adapter);
    }

    /**
     * Left empty because this screen is already the home screen.
     */
    public void irHome(View view){
    }
    /**
     * This and the next three handlers finish the home screen, so Back from that section does not
     * return here.
     */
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
     * Not finished, so Back from the notes returns here.
     */
    public void irNotas(View view){
        Intent intent = new Intent(this, ListarNotas.class);
        startActivity(intent);
    }
}
