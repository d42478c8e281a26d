/*
 * Drives the note screens under Robolectric. CrearNota's form is filled through its date callback,
 * its time dialog, the tone spinner and the text fields, then saved. Each test then reads back the
 * Notas table, the alarms held by the shadowed AlarmManager, and the notification NotasReceiver
 * posts from an alarm's saved intent. ListarNotas is checked against rows written straight into
 * the same database through db(). The asserts on the first row, on the first alarm and on ids
 * starting at 0 rely on each test starting with no notes and no alarms.
 */
package com.evridex.app;

import static com.evridex.app.Ayudas.aceptarDialogo;
import static com.evridex.app.Ayudas.tocar;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evridex.app.basedatos.BaseDeDatosSQLiteHelper;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** A note with its alarm and reminder, and the list of notes. */
@RunWith(RobolectricTestRunner.class)
public class NotasTest {

    /**
     * Runs before each test and gives every data source a media info of 1000 ms with no
     * preparation delay. Robolectric's ShadowMediaPlayer needs media info for a source before that
     * source can be prepared or played.
     */
    @Before
    public void tonos() {
        // The host's part: media info for the tones CrearNota plays.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static SQLiteDatabase db() {
        // Each call builds a new helper and opens a writable handle on "DB_Musa", version 1. The
        // queries below only see the activities' rows if this is the database those activities
        // write.
        return new BaseDeDatosSQLiteHelper(RuntimeEnvironment.getApplication(), "DB_Musa", null, 1).getWritableDatabase();
    }

    /** Fills the note form as the user does: date, time, tone, title and text. */
    private static CrearNota llenarNota(String titulo, int tono) {
        CrearNota activity = Robolectric.setupActivity(CrearNota.class);
        // The picker argument is null because only the chosen values are used here. The month is
        // Calendar's zero-based constant, so this is 24 December 2026.
        activity.onDateSet(null, 2026, Calendar.DECEMBER, 24);
        // The tap opens a dialog holding timePicker, and the next line takes it as the most recent
        // dialog.
        activity.findViewById(R.id.txt_hora_notas).performClick();
        TimePicker reloj = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.timePicker);
        reloj.setCurrentHour(8);
        reloj.setCurrentMinute(5);
        // Accepting the dialog commits 8:05 to the form. Without it the time stays unset.
        aceptarDialogo();
        ((Spinner) activity.findViewById(R.id.tonos_spinner)).setSelection(tono);
        // Runs the work queued on the main looper, so what the spinner selection posts has
        // happened before the form is read or saved.
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.edit_titulo_nota)).setText(titulo);
        ((EditText) activity.findViewById(R.id.edit_texto_nota)).setText("Texto de " + titulo);
        return activity;
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> alarmas() {
        // Reads every alarm set through the application's AlarmManager from its Robolectric
        // shadow, without waiting for any to fire.
        AlarmManager alarmas = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarmas).getScheduledAlarms();
    }

    @Test
    public void crearNotaGuardaProgramaYAvisa() {
        CrearNota vacia = Robolectric.setupActivity(CrearNota.class);
        tocar(vacia, "Crear nota");
        // Saving a blank form is refused with this toast.
        assertEquals("Debe seleccionar todos los datos", ShadowToast.getTextOfLatestToast());

        // Tone index 2 is the one stored below as "Alarm frenzy" and played from
        // R.raw.alarm_frenzy.
        CrearNota activity = llenarNota("Control", 2);
        tocar(activity, "Crear nota");
        assertEquals("Nota creada con exito", ((TextView) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(R.id.lbl_dialogo)).getText().toString());
        Cursor c = db().rawQuery("SELECT titulo_nota, fecha_nota, hora_alarma, tono_alarma FROM Notas", null);
        c.moveToFirst();
        // The date is stored as dd/MM/yyyy and the time without zero padding. Hour 8 and minute 5
        // give "8:5", not "08:05".
        assertEquals("Control 24/12/2026 8:5 Alarm frenzy",
                c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
        c.close();

        // The alarm's broadcast becomes the note's notification.
        new NotasReceiver().onReceive(activity, shadowOf(alarmas().get(0).operation).getSavedIntent());
        // The receiver runs on the saved intent at once, so its notification is already posted
        // when it is read here.
        NotificationManager notificaciones = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification aviso = shadowOf(notificaciones).getAllNotifications().get(0);
        assertEquals("Control", aviso.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Texto de Control", aviso.extras.getString(Notification.EXTRA_TEXT));
        // The chosen tone sounds, not the default one.
        assertEquals("android.resource://com.evridex.app/" + R.raw.alarm_frenzy, String.valueOf(aviso.sound));
        // The DEFAULT_SOUND bit is clear, so the notification's own sound field decides what
        // plays.
        assertEquals(0, aviso.defaults & Notification.DEFAULT_SOUND);

        // Accepting the success dialog is what finishes CrearNota.
        aceptarDialogo();
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void unaNotaRepetidaSuenaCadaDiaYOtraSoloEnSuFecha() {
        tocar(llenarNota("Diaria", 0), "Crear nota");
        CrearNota una_vez = llenarNota("Una vez", 1);
        // Only the second note has this button toggled, so the two notes end with different
        // repetir values.
        una_vez.selRepetir(una_vez.findViewById(R.id.btn_repetir_nota));
        tocar(una_vez, "Crear nota");

        Cursor c = db().rawQuery("SELECT id_nota, repetir FROM Notas order by id_nota", null);
        c.moveToFirst();
        // Ids start at 0 in save order. The untouched note keeps repetir 1 and the toggled one
        // gets 0.
        assertEquals("0 1", c.getInt(0) + " " + c.getInt(1));
        c.moveToNext();
        assertEquals("1 0", c.getInt(0) + " " + c.getInt(1));
        c.close();

        // Both alarms stand and first ring on the chosen date and time; the daily one then repeats.
        List<ShadowAlarmManager.ScheduledAlarm> lista = alarmas();
        assertEquals(2, lista.size());
        Calendar fecha = Calendar.getInstance();
        // Seconds and milliseconds are zeroed, so an alarm only matches if it is set on the exact
        // minute chosen.
        fecha.set(2026, Calendar.DECEMBER, 24, 8, 5, 0);
        fecha.set(Calendar.MILLISECOND, 0);
        for (ShadowAlarmManager.ScheduledAlarm alarma : lista) {
            // The alarms are told apart by their titulo_nota extra, so the test doesn't depend on
            // the order the shadow lists them in.
            boolean diaria = shadowOf(alarma.operation).getSavedIntent().getStringExtra("titulo_nota").equals("Diaria");
            // The repeating note gets a daily interval. For the one-shot note the interval is 0.
            assertEquals(diaria ? AlarmManager.INTERVAL_DAY : 0, alarma.getIntervalMs());
            assertEquals(fecha.getTimeInMillis(), alarma.getTriggerAtMs());
        }
    }

    @Test
    public void listarNotasMuestraLaMasNuevaPrimero() {
        String[][] notas = {{"10/12/2026", "Antigua"}, {"24/12/2026", "Nueva"}};
        for (int i = 0; i < notas.length; i++) {
            ContentValues valores = new ContentValues();
            valores.put("id_nota", i);
            valores.put("fecha_nota", notas[i][0]);
            valores.put("titulo_nota", notas[i][1]);
            // Only id, date and title are written. Each call opens its own handle on the same
            // database.
            db().insert("Notas", null, valores);
        }
        ListarNotas activity = Robolectric.setupActivity(ListarNotas.class);
        ListView lista = activity.findViewById(R.id.lista_notas);
        assertEquals(2, lista.getAdapter().getCount());
        android.view.View fila = lista.getAdapter().getView(0, null, lista);
        // Row 0 shows the note dated 24/12, the later of the two, even though it was inserted
        // second. Its correlative reads "1".
        assertEquals("1 Nueva", ((TextView) fila.findViewById(R.id.txt_correlativo_nota)).getText() + " "
                + ((TextView) fila.findViewById(R.id.txt_titulo_nota)).getText());
    }
}
