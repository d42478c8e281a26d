/*
 * Lists the notes stored in the local SQLite database "DB_Musa", newest fecha_nota first, through
 * AdapterListaNotas. The database is opened writable in onCreate, kept in db for CargarNotas and
 * closed in onDestroy. crearNota opens CrearNota on top of this screen, while the ir* methods
 * replace it.
 */
package com.evridex.app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.evridex.app.adapters.AdapterListaNotas;
import com.evridex.app.basedatos.BaseDeDatosSQLiteHelper;
import com.evridex.app.clases.Notas;

import java.util.ArrayList;

public class ListarNotas extends AppCompatActivity {
    ListView vistaListaNotas;
    Context context = this;

    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_listar_notas);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        vistaListaNotas = (ListView) findViewById(R.id.lista_notas);

        //Abrimos la base de datos 'DB_Musa' en modo escritura
        BaseDeDatosSQLiteHelper usdbh =
                new BaseDeDatosSQLiteHelper(context, "DB_Musa", null, 1);

        // Kept open for the whole lifetime of the activity; onDestroy closes it.
        db = usdbh.getWritableDatabase();

        CargarNotas();
    }

    @Override
    protected void onDestroy() {
        db.close();
        super.onDestroy();
    }

    void CargarNotas(){
        ArrayList<Notas> listaNotas = new ArrayList<Notas>();
        Cursor c = db.rawQuery("SELECT id_nota, titulo_nota, fecha_nota FROM Notas order by fecha_nota desc", null);
        // A 1-based display position, separate from the database id: the newest note gets 1, the
        // next one 2.
        int pos = 1;
        //Nos aseguramos de que existe al menos un registro
        if (c.moveToFirst()) {
            //Recorremos el cursor hasta que no haya más registros
            do {
                //HACEMOS DEBUG EN EL LOGCAT DE LAS NOTAS ENCONTRADAS EN LA BASE DE DATOS
                Log.v("NOTAS ", "id_nota --> " + c.getInt(0) + " -- " + "titulo_nota " + c.getString(1) + " -- " + "fecha_nota " + c.getString(2));

                // fecha_nota is read only for the log line; Notas receives the position, id_nota
                // and titulo_nota.
                listaNotas.add(new Notas(pos,c.getInt(0),c.getString(1)));
                pos = pos + 1;

            } while (c.moveToNext());
        }
        // Closed before the adapter is built; an empty table just yields an empty list.
        c.close();

        AdapterListaNotas adapter = new AdapterListaNotas(this,listaNotas);
        vistaListaNotas.setAdapter(adapter);
    }

    /**
     * Each navigation method finishes this screen after starting its target.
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

    public void crearNota(View view){
        Intent intent = new Intent(this, CrearNota.class);
        // Does not finish this screen, and notes are loaded only in onCreate, so a note created
        // there is not listed on return until this screen is created again.
        startActivity(intent);
    }
}
