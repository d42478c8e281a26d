/*
 * Collects the day the pills started, a reminder time and the counts of pill and placebo days,
 * then saves them and schedules a daily alarm. The two picker dialogs fill fecha_inicio, hora and
 * minuto and echo them into the text views. guardarPastillero reads the two count fields and
 * refuses to save until every value is set. It then derives the cycle end and the free days,
 * commits the preferences, registers a repeating broadcast to PastillasReceiver and closes the
 * screen. onCreate must run first, since it creates the editor and finds the text views the other
 * methods use.
 */
package com.evridex.app;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Pill box set-up: the day the pills started, the reminder time and the pill and placebo days.
 * Stores what Pastillero reads and sets the daily reminder that PastillasReceiver posts.
 */
public class ConfigurarPastillero extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * The activity itself, used where a Context is needed for inflating, building dialogs and
     * showing toasts.
     */
    Context context = this;

    /**
     * The cycle lasts 28 days, so the end is 27 days after the start.
     */
    private static final int DIAS_CICLO = 28;

    /**
     * These are unset markers, null and -1, that stay until the pickers fill them;
     * guardarPastillero compares fecha_inicio and hora against them to reject an incomplete form.
     */
    private Date fecha_inicio = null;
    private int hora = -1;
    /**
     * Only hora is checked before saving, because the dialog's OK button sets hora and minuto
     * together.
     */
    private int minuto = -1;

    private TextView txt_fecha_inicio, txt_hora_recordatorio;

    /**
     * Both are created in onCreate, and the one editor is reused for the save; nothing is written
     * until guardarPastillero commits it.
     */
    SharedPreferences prefs = null;
    SharedPreferences.Editor editor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the window rejects feature requests once its
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_configurar_pastillero);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        txt_fecha_inicio = (TextView) findViewById(R.id.txt_fecha_inicio);
        txt_hora_recordatorio = (TextView) findViewById(R.id.txt_hora_recordatorio);

        // This file name is what links the stored keys to the screens that read them; another name
        // would give those screens an empty store.
        prefs = getSharedPreferences("Preferencias_Musa", MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void showDatePickerDialog(View v) {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.setTitle("Día en que empezaste tus pastillas");
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes the time fields, so fecha_inicio is midnight of the chosen day rather
        // than today's clock time. For example, picking 5 March gives 05/03 at 00:00:00.
        cal.clear();
        // monthOfYear is 0-based, as in Calendar, so it is passed to set unchanged.
        cal.set(year, monthOfYear, dayOfMonth);
        fecha_inicio = cal.getTime();
        txt_fecha_inicio.setText(new SimpleDateFormat("dd/MM/yyyy").format(fecha_inicio));
    }

    public void showTimePickerDialog(View v) {
        // The dialog body comes from R.layout.hora, which must contain a TimePicker with the id
        // timePicker.
        View vista_dialogo = LayoutInflater.from(context).inflate(R.layout.hora, null);
        final TimePicker timePicker = (TimePicker) vista_dialogo.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(vista_dialogo);
        // Cancelling or pressing Back leaves hora and minuto as they were, so a first cancel keeps
        // the form incomplete.
        alertDialogBuilder.setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // getCurrentHour is 0-23, and the text pads both values to two digits: 7 and 5
                // show as 07:05.
                hora = timePicker.getCurrentHour();
                minuto = timePicker.getCurrentMinute();
                txt_hora_recordatorio.setText(String.format("%02d:%02d", hora, minuto));
            }
        });
        alertDialogBuilder.create().show();
    }

    public void guardarPastillero(View view) {
        String dias_pastillas = ((EditText) findViewById(R.id.edit_dias_pastillas)).getText().toString();
        String dias_placebo = ((EditText) findViewById(R.id.edit_dias_placebo)).getText().toString();
        // Any missing value stops the save with a toast, and nothing is written to the
        // preferences.
        if (fecha_inicio == null || hora == -1 || dias_pastillas.equalsIgnoreCase("") || dias_placebo.equalsIgnoreCase("")) {
            Toast.makeText(context, "Debe seleccionar todos los datos", Toast.LENGTH_LONG).show();
            return;
        }
        int num_pastillas = Integer.parseInt(dias_pastillas);
        int num_placebo = Integer.parseInt(dias_placebo);

        SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal_fin = Calendar.getInstance();
        cal_fin.setTime(fecha_inicio);
        // The start day counts as day 1, so a start of 01/03 gives 28/03 as the end; add() carries
        // over into the next month or year.
        cal_fin.add(Calendar.DAY_OF_MONTH, DIAS_CICLO - 1);
        Date fecha_fin = cal_fin.getTime();

        editor.putBoolean("pastillero_config", true);
        // Each date is stored twice, as Date.toString text and as dd/MM/yyyy. A reader must use
        // the key whose format it parses.
        editor.putString("fecha_pastillero", fecha_inicio.toString());
        editor.putString("fecha_pastillero_formateada", formateador.format(fecha_inicio));
        editor.putString("fecha_fin_pastillero", fecha_fin.toString());
        editor.putString("fecha_fin_pastillero_formateada", formateador.format(fecha_fin));
        editor.putInt("dias_pastillas", num_pastillas);
        editor.putInt("dias_placebo", num_placebo);
        // The free days are whatever remains of the 28: for example, 21 pill days and 4 placebo
        // days give 3.
        editor.putInt("dias_libres", DIAS_CICLO - num_pastillas - num_placebo);
        // commit() writes synchronously, so the values are stored before the alarm is set and the
        // screen closes.
        editor.commit();

        // Daily reminder at the chosen time; PastillasReceiver needs the message extra.
        Calendar cal = Calendar.getInstance();
        // cal starts at the current moment, so only the hour, minute and second change; the date
        // stays today. A time already past today makes AlarmManager fire the first alarm at once.
        cal.set(Calendar.HOUR_OF_DAY, hora);
        cal.set(Calendar.MINUTE, minuto);
        cal.set(Calendar.SECOND, 0);

        Intent intent = new Intent(this, PastillasReceiver.class);
        intent.putExtra("mensaje_recordatorio", "Es hora de tomar tu pastilla");
        // The request code is a fixed 0 and FLAG_UPDATE_CURRENT is set. Saving again therefore
        // updates the same PendingIntent, and setRepeating replaces the earlier alarm rather than
        // adding a second one.
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP follows wall-clock time and wakes the device; INTERVAL_DAY repeats the alarm
        // every 24 hours after the first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pIntent);

        finish();
    }
}
