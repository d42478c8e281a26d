/*
 * Screen for creating a note with an alarm. The user picks a tone from a spinner, which plays a
 * demo, a date through the material DatePickerDialog and a time through a TimePicker in an
 * AlertDialog, and can switch repetition on or off. crearNota checks time, date, title, text and
 * tone in that order. guardar_nota then inserts a row into the Notas table of the "DB_Musa" SQLite
 * database and schedules a NotasReceiver broadcast with AlarmManager for that date and time. The
 * pickers and the toggle fill fecha_nota, hora_nota, repetir_nota, tono_nota and pos_tono_nota,
 * which must be set before crearNota runs. The database opened in onCreate is closed in onDestroy.
 */
package com.evridex.app;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.evridex.app.basedatos.BaseDeDatosSQLiteHelper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CrearNota extends AppCompatActivity implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener {

    Context context = this;
    private String titulo_nota = "";
    private String texto_nota = "";
    private String tono_nota = "";
    /**
     * Set only by onDateSet, in day/month/year form without zero padding.
     */
    private String fecha_nota = "";
    /**
     * Set only when OK is pressed in the time dialog, in hour:minute form without padding.
     */
    private String hora_nota = "";
    /**
     * 1 means the alarm repeats daily and 0 means it rings once; new notes start as repeating.
     */
    private int repetir_nota = 1;

    private SQLiteDatabase db;

    private Spinner spinner_tonos;

    String TAG ="CREAR NOTA";
    /**
     * Indexed by spinner position, so its order must match R.array.tonos_array; a spinner with
     * more entries than this array would throw ArrayIndexOutOfBoundsException on selection.
     */
    int[] demos = {R.raw.demonstrative, R.raw.get_outta_here, R.raw.alarm_frenzy, R.raw.isnt_it};

    SharedPreferences prefs = null;
    SharedPreferences.Editor editor = null;

    /**
     * Spinner index sent in the alarm intent as "pos_tono_nota", alongside the tone name stored in
     * the database.
     */
    int pos_tono_nota = 0;

    private TextView txt_fecha_notas, txt_horas_notas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_crear_nota);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        txt_fecha_notas = (TextView) findViewById(R.id.txt_fecha_notas);
        txt_horas_notas = (TextView) findViewById(R.id.txt_hora_notas);

        spinner_tonos = (Spinner) findViewById(R.id.tonos_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.tonos_array, R.layout.spinner_color_rosado);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_tonos.setAdapter(adapter);
        spinner_tonos.setOnItemSelectedListener(this);

        // The database stays open for the whole life of the activity; onDestroy closes it.
        BaseDeDatosSQLiteHelper usdbh =
                new BaseDeDatosSQLiteHelper(context, "DB_Musa", null, 1);

        db = usdbh.getWritableDatabase();
    }

    @Override
    protected void onDestroy() {
        db.close();
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        // On selecting a spinner item
        tono_nota = parent.getItemAtPosition(pos).toString();
        // Fires also for the initial selection when the adapter is set, so a demo tone plays on
        // opening the screen. MediaPlayer.create returns null if the resource cannot be played,
        // which would throw on start; each player is released once its tone has played.
        MediaPlayer mp = MediaPlayer.create(context, demos[pos]);
        // Saved so that guardar_nota can put the same position in the alarm intent.
        pos_tono_nota = pos;
        mp.start();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer reproductor) {
                reproductor.release();
            }
        });
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void showDatePickerDialog(View v) {
        dialogo_ver_fecha();
    }

    public void showTimePickerDialog(View v) {
        dialogo_ver_hora();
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
     * Flips repetir_nota between 1 and 0 and shows circulo for on and circulo_des for off.
     */
    public void selRepetir(View view){

        ImageButton btn_repetir = (ImageButton) findViewById(R.id.btn_repetir_nota);

        if(repetir_nota == 1){
            btn_repetir.setImageResource(R.drawable.circulo_des);
            repetir_nota = 0;
        }else{
            btn_repetir.setImageResource(R.drawable.circulo);
            repetir_nota = 1;
        }

    }

    /**
     * The checks run in the order time, date, title, text, tone; the first one that fails shows a
     * toast and stops. Only when all pass is the note saved and the confirmation shown.
     */
    public void crearNota(View view){

        if(hora_nota.equalsIgnoreCase("")){
            Toast.makeText(context, "Debe seleccionar todos los datos", Toast.LENGTH_LONG).show();
        }else{
            if(fecha_nota.equalsIgnoreCase("")){
                Toast.makeText(context, "Debe seleccionar todos los datos", Toast.LENGTH_LONG).show();
            }else{
                EditText edit_titulo_nota = (EditText) findViewById(R.id.edit_titulo_nota);
                titulo_nota = edit_titulo_nota.getText().toString();
                if(titulo_nota.equalsIgnoreCase("")){
                    Toast.makeText(context, "Debe seleccionar todos los datos", Toast.LENGTH_LONG).show();
                }else{
                    EditText edit_texto_nota = (EditText) findViewById(R.id.edit_texto_nota);
                    texto_nota = edit_texto_nota.getText().toString();
                    if(texto_nota.equalsIgnoreCase("")){
                        Toast.makeText(context, "Debe seleccionar todos los datos", Toast.LENGTH_LONG).show();
                    }else{
                        // Reads the tone from the spinner at save time rather than trusting the
                        // value set by onItemSelected.
                        tono_nota = spinner_tonos.getSelectedItem().toString();
                        if(tono_nota.equalsIgnoreCase("")){
                            Toast.makeText(context, "Debe seleccionar el tono", Toast.LENGTH_LONG).show();
                        }else{
                            guardar_nota();
                            dialogo_confirmacion();
                        }
                    }
                }
            }
        }

    }

    /**
     * Computes the next id as max(id_nota) + 1; e.g. with ids 0 to 4 stored it returns 5. An
     * aggregate query yields exactly one row, so the loop body runs once.
     */
    private int obtener_id_nota(){
        int id_nota = 0;

        Cursor c = db.rawQuery("SELECT max(id_nota) + 1 FROM Notas", null);

        if (c.moveToFirst()) {
            do {
                id_nota = c.getInt(0);
            } while(c.moveToNext());
        }
        c.close();
        Log.v("Obtener Id Nota", "id_nota --> " + id_nota);
        return id_nota;
    }

    private void guardar_nota(){

        ContentValues nuevoRegistro = new ContentValues();

        int id_nota = obtener_id_nota();

        // The same id is used as the PendingIntent request code below, which gives each note its
        // own alarm.
        nuevoRegistro.put("id_nota", id_nota);
        nuevoRegistro.put("fecha_nota", fecha_nota);
        nuevoRegistro.put("hora_alarma", hora_nota);
        nuevoRegistro.put("repetir", repetir_nota);
        nuevoRegistro.put("texto_nota", texto_nota);
        nuevoRegistro.put("titulo_nota", titulo_nota);
        nuevoRegistro.put("tono_alarma", tono_nota);

        // The row is inserted before the alarm is set up, so if the date fails to parse the note
        // stays saved with no alarm.
        db.insert("Notas", null, nuevoRegistro);

        try{
            // Parses in the device's default time zone, so the alarm fires at the chosen local
            // wall-clock time.
            SimpleDateFormat formateador_hora = new SimpleDateFormat("dd/MM/yyyy HH:mm");

            Date hora_recordatorio = (formateador_hora.parse(fecha_nota + " " + hora_nota));

            Calendar cal = Calendar.getInstance();
            cal.setTime(hora_recordatorio);

            Log.v(TAG,"hora_recordatorio --> "+ hora_recordatorio.toString());

            // Epoch milliseconds; AlarmManager fires at once when the trigger time is already in
            // the past.
            Long time = cal.getTimeInMillis();

            //set the alarm for particular time
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

            Intent intentAlarm = new Intent(this, NotasReceiver.class);
            intentAlarm.putExtra("titulo_nota",titulo_nota);
            intentAlarm.putExtra("texto_nota", texto_nota);
            intentAlarm.putExtra("pos_tono_nota", pos_tono_nota);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code, instead of creating a second one.
            PendingIntent pIntent = PendingIntent.getBroadcast(this, id_nota, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

            if(repetir_nota == 1){
                // A repeating note first rings on fecha_nota at the chosen time, then every day.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pIntent);
            }else{
                // One-shot alarm for a note whose repetition was switched off.
                alarmManager.set(AlarmManager.RTC_WAKEUP, time, pIntent);
            }

        }catch(Exception e){
            // Errors are only logged, and crearNota still goes on to show the success dialog.
            e.printStackTrace();
        }

    }

    /**
     * Not cancelable, so only OK closes it, and OK finishes this activity.
     */
    private void dialogo_confirmacion(){

        View vista_dialogo = LayoutInflater.from(context).inflate(R.layout.dialogo_exito, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        TextView resp = (TextView) vista_dialogo.findViewById(R.id.lbl_dialogo);

        resp.setText("Nota creada con exito");

        alertDialogBuilder.setView(vista_dialogo);

        alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        })
                .setTitle("Exito");

        // crear alerta
        AlertDialog alertDialog = alertDialogBuilder.create();

        // muestra alerta
        alertDialog.show();
    }

    private void dialogo_ver_fecha(){

        Calendar now = Calendar.getInstance();
        // Opens on today's date and reports the choice to onDateSet, because this activity is
        // passed as the listener.
        DatePickerDialog dpd = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.setTitle("Elije tu Fecha");
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // monthOfYear counts from 0, so 1 is added; e.g. monthOfYear 2 and dayOfMonth 5 give
        // "5/3/" followed by the year.
        String fechaSeleccionada = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        fecha_nota = fechaSeleccionada;
        txt_fecha_notas.setText(fechaSeleccionada);

    }

    /**
     * Shows a TimePicker inside an AlertDialog; hora_nota changes only when OK is pressed, so
     * dismissing the dialog keeps any earlier choice.
     */
    private void dialogo_ver_hora(){
        try{
            View vista_dialogo = LayoutInflater.from(context).inflate(R.layout.hora, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

            alertDialogBuilder.setView(vista_dialogo);

            final TimePicker timePicker = (TimePicker) vista_dialogo.findViewById(R.id.timePicker);

            // 24-hour mode gives hours 0 to 23, which match the HH field that guardar_nota parses.
            timePicker.setIs24HourView(true);

            alertDialogBuilder.setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    int hora = timePicker.getCurrentHour();
                    int minuto = timePicker.getCurrentMinute();


                    // Minutes are not padded, so 9:07 is stored as "9:7"; the parser in
                    // guardar_nota still reads it.
                    String horaaSeleccionada =  hora + ":" + minuto;
                    hora_nota = horaaSeleccionada;
                    txt_horas_notas.setText(horaaSeleccionada);
                    }
                }

            );

            // Crear alerta
            AlertDialog alertDialog = alertDialogBuilder.create();

            // Muestra alerta
            alertDialog.show();

        }catch (Exception e) {
            // If inflating or building the dialog fails, the user gets a toast instead of a dialog
            // and hora_nota is left unchanged.
            Toast.makeText(this, "Error al cargar la fecha", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }
}
