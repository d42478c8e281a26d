/*
 * Tests the pill calendar in Pastillero, its set-up screen ConfigurarPastillero and the reminder
 * from PastillasReceiver. The set-up lives in shared preferences read through prefs().
 * configurado() writes the same keys directly, so a test can put today anywhere in a 28-day cycle
 * without going through the form. barras() reads the shown month back from the 6-by-7 grid as one
 * code per day. Several tests set Pastillero's fields, or call hay_pastillas and
 * cargar_config_pastillero directly, which ties them to those fields' meanings.
 */
package com.evridex.app;

import static com.evridex.app.Ayudas.abierta;
import static com.evridex.app.Ayudas.aceptarDialogo;
import static com.evridex.app.Ayudas.pantalla;
import static com.evridex.app.Ayudas.prefs;
import static com.evridex.app.Ayudas.tocar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The pill calendar and its set-up, and the rules of the calendar. */
@RunWith(RobolectricTestRunner.class)
public class PastilleroTest {

    /**
     * Uses the same dd/MM/yyyy form as the stored date strings. Parsed dates fall at midnight in
     * the default time zone.
     */
    private static final SimpleDateFormat FORMATO = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Keeps the current time of day. Negative values go back, and Calendar.add carries into month
     * and year, so -3 on the 2nd lands in the previous month.
     */
    private static Date hoyMas(int dias) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, dias);
        return cal.getTime();
    }

    /** The set-up of a 28-day cycle that started so many days ago, as ConfigurarPastillero stores it. */
    private static void configurado(int hace_dias, int pastillas, int placebo) {
        // Start is today minus hace_dias and the end is start plus 27, so both ends count and the
        // cycle has 28 days. With hace_dias 0 the end is today+27, and with 27 the end is today.
        // commit() writes at once, so the next read sees it.
        prefs().edit().putBoolean("pastillero_config", true)
                .putString("fecha_pastillero_formateada", FORMATO.format(hoyMas(-hace_dias)))
                .putString("fecha_fin_pastillero_formateada", FORMATO.format(hoyMas(27 - hace_dias)))
                .putInt("dias_pastillas", pastillas).putInt("dias_placebo", placebo).commit();
    }

    /** 0 without a bar, 1 for the pill-day bar, 2 for the placebo bar, for each day of the month shown. */
    private static int[] barras(Pastillero activity) {
        // Has 32 slots so that a day of the month indexes its own slot directly. Slot 0 is never
        // set.
        int[] codigos = new int[32];
        for (int fila = 1; fila <= 6; fila++) {
            for (int col = 1; col <= 7; col++) {
                TextView dia = activity.findViewById(id("fila_" + fila + "_" + col));
                ImageView barra = activity.findViewById(id("fila_" + fila + "_dia_" + col + "_barra"));
                // Cells outside the month have empty text and are skipped. A hidden bar leaves the
                // day at 0.
                if (!dia.getText().toString().isEmpty() && barra.getVisibility() == View.VISIBLE) {
                    // The code is decided by the resource the drawable was created from. Any other
                    // visible bar counts as 1.
                    boolean ploma = shadowOf(barra.getDrawable()).getCreatedFromResId() == R.drawable.barra_ploma;
                    codigos[Integer.parseInt(dia.getText().toString())] = ploma ? 2 : 1;
                }
            }
        }
        return codigos;
    }

    private static int id(String nombre) {
        Context app = RuntimeEnvironment.getApplication();
        // The ids are looked up by name because they are built from row and column numbers.
        // getIdentifier returns 0 for a name with no matching id.
        return app.getResources().getIdentifier(nombre, "id", app.getPackageName());
    }

    private static int contar(int[] codigos, int codigo) {
        int n = 0;
        for (int c : codigos) {
            n += (c == codigo) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void elCalendarioMarcaLasPastillasDesdeHoy() {
        Pastillero sin_configurar = Robolectric.setupActivity(Pastillero.class);
        assertEquals(View.VISIBLE, sin_configurar.findViewById(R.id.alerta_config_pastillero).getVisibility());
        // Without a set-up the notice shows and no day of the month carries a bar of either kind.
        assertEquals(0, contar(barras(sin_configurar), 1) + contar(barras(sin_configurar), 2));

        configurado(0, 21, 7);
        Pastillero activity = Robolectric.setupActivity(Pastillero.class);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.alerta_config_pastillero).getVisibility());
        Calendar hoy = Calendar.getInstance();
        String[] meses = {"ENERO", "FEBRERO", "MARZO", "ABRIL", "MAYO", "JUNIO", "JULIO", "AGOSTO",
                "SEPTIEMBRE", "OCTUBRE", "NOVIEMBRE", "DICIEMBRE"};
        // The heading is the Spanish month name in capitals, two spaces, then the year, for
        // example "DICIEMBRE  2026".
        assertEquals(meses[hoy.get(Calendar.MONTH)] + "  " + hoy.get(Calendar.YEAR),
                ((TextView) activity.findViewById(R.id.txt_mes_actual)).getText().toString());
        assertEquals(1, barras(activity)[hoy.get(Calendar.DAY_OF_MONTH)]);

        tocar(activity, ">");
        // Adding to the Calendar carries the year, so from December the expected heading is
        // January of the next year.
        hoy.add(Calendar.MONTH, 1);
        assertEquals(meses[hoy.get(Calendar.MONTH)] + "  " + hoy.get(Calendar.YEAR),
                ((TextView) activity.findViewById(R.id.txt_mes_actual)).getText().toString());
        tocar(activity, "<");
        tocar(activity, "Hoy");
        assertEquals(1, barras(activity)[Calendar.getInstance().get(Calendar.DAY_OF_MONTH)]);
    }

    @Test
    public void configurarGuardaElCicloYProgramaElRecordatorio() {
        // The controller is kept so the same calendar can be paused and resumed at the end of the
        // test.
        ActivityController<Pastillero> pastillero = Robolectric.buildActivity(Pastillero.class).setup();
        tocar(pastillero.get(), "Configurar pastillero");
        Intent intent = abierta(pastillero.get());
        // Tapping the set-up button starts ConfigurarPastillero. Its intent is used below to build
        // that screen as the app would.
        assertEquals("ConfigurarPastillero", pantalla(intent));

        ConfigurarPastillero activity = Robolectric.buildActivity(ConfigurarPastillero.class, intent).setup().get();
        tocar(activity, "Guardar");
        assertEquals("Debe seleccionar todos los datos", ShadowToast.getTextOfLatestToast());

        // The picker is null and the month is zero-based, so this is 1 December 2026.
        activity.onDateSet(null, 2026, Calendar.DECEMBER, 1);
        activity.findViewById(R.id.txt_hora_recordatorio).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        TimePicker reloj = dialogo.findViewById(R.id.timePicker);
        reloj.setCurrentHour(21);
        reloj.setCurrentMinute(30);
        aceptarDialogo();
        ((EditText) activity.findViewById(R.id.edit_dias_pastillas)).setText("21");
        ((EditText) activity.findViewById(R.id.edit_dias_placebo)).setText("7");
        tocar(activity, "Guardar");

        assertEquals(true, activity.isFinishing());
        assertEquals("01/12/2026", prefs().getString("fecha_pastillero_formateada", ""));
        // The end is the start plus 27 days: 1 December plus 27 is 28 December.
        assertEquals("28/12/2026", prefs().getString("fecha_fin_pastillero_formateada", ""));
        // -1 as the default tells a missing key apart from a stored 0. dias_libres is written as 0
        // even though the form has no value for it.
        assertArrayEquals(new int[]{21, 7, 0}, new int[]{prefs().getInt("dias_pastillas", -1),
                prefs().getInt("dias_placebo", -1), prefs().getInt("dias_libres", -1)});

        AlarmManager alarmas = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarma = shadowOf(alarmas).getNextScheduledAlarm();
        // The reminder repeats daily at the chosen 21:30. Only hour and minute are checked, not
        // the date of the first ring.
        assertEquals(AlarmManager.INTERVAL_DAY, alarma.getIntervalMs());
        Calendar hora = Calendar.getInstance();
        hora.setTimeInMillis(alarma.getTriggerAtMs());
        assertEquals(21, hora.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, hora.get(Calendar.MINUTE));

        // The alarm's broadcast becomes the reminder.
        new PastillasReceiver().onReceive(activity, shadowOf(alarma.operation).getSavedIntent());
        NotificationManager notificaciones = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification aviso = shadowOf(notificaciones).getAllNotifications().get(0);
        assertEquals("Es hora de tomar tu pastilla", aviso.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("android.resource://com.evridex.app/" + R.raw.demonstrative, String.valueOf(aviso.sound));
        assertEquals(0, aviso.defaults & Notification.DEFAULT_SOUND);

        // Back on the calendar, the notice is gone.
        pastillero.pause().resume();
        // After pause and resume the calendar has reread the set-up just saved, so the notice is
        // hidden.
        assertEquals(View.INVISIBLE, pastillero.get().findViewById(R.id.alerta_config_pastillero).getVisibility());
    }

    @Test
    public void hayPastillasDaPastillasLuegoPlaceboYLuegoNada() throws Exception {
        Pastillero activity = Robolectric.setupActivity(Pastillero.class);
        // Fields are set directly, bypassing the stored set-up, so hay_pastillas is tested on its
        // own.
        activity.pastillero_config = true;
        activity.fecha_inicio_pastillas = FORMATO.parse("03/03/2026");
        activity.fecha_fin_pastillas = FORMATO.parse("30/03/2026");
        activity.dias_pastillas = 21;
        activity.dias_placebo = 7;
        int[] codigos = new int[32];
        for (int dia = 1; dia <= 31; dia++) {
            // The month is passed as 3 for March, so hay_pastillas takes months counted from 1,
            // unlike Calendar.
            codigos[dia] = activity.hay_pastillas(dia, 3, 2026);
        }
        int[] esperados = new int[32];
        for (int dia = 3; dia <= 30; dia++) {
            // Days 3 to 23 are the 21 pill days and days 24 to 30 the 7 placebo days. Days 1, 2
            // and 31 fall outside the cycle and stay 0.
            esperados[dia] = dia <= 23 ? 1 : 2;
        }
        assertArrayEquals(esperados, codigos);
    }

    @Test
    public void alCargarSeDescuentanLosDiasPasadosPrimeroDeLasPastillas() throws Exception {
        Pastillero activity = Robolectric.setupActivity(Pastillero.class);
        String hoy = FORMATO.format(new Date());

        // Three past days come off the pill count, 21-3 = 18, and the start is moved to today.
        configurado(3, 21, 7);
        activity.cargar_config_pastillero();
        assertEquals(hoy, FORMATO.format(activity.fecha_inicio_pastillas));
        assertArrayEquals(new int[]{18, 7}, new int[]{activity.dias_pastillas, activity.dias_placebo});

        // Twenty-three past days use up all 21 pill days and 2 placebo days, leaving 0 and 5.
        configurado(23, 21, 7);
        activity.cargar_config_pastillero();
        assertEquals(hoy, FORMATO.format(activity.fecha_inicio_pastillas));
        assertArrayEquals(new int[]{0, 5}, new int[]{activity.dias_pastillas, activity.dias_placebo});

        // On the cycle's last day the next cycle is stored, starting tomorrow.
        configurado(27, 21, 7);
        // With hace_dias 27 today is the end day. The stored cycle then runs from tomorrow to
        // today+28, while today still counts as one placebo day.
        activity.cargar_config_pastillero();
        assertEquals(FORMATO.format(hoyMas(1)), prefs().getString("fecha_pastillero_formateada", ""));
        assertEquals(FORMATO.format(hoyMas(28)), prefs().getString("fecha_fin_pastillero_formateada", ""));
        assertArrayEquals(new int[]{0, 1}, new int[]{activity.dias_pastillas, activity.dias_placebo});

        // A cycle whose last day passed unseen rolls over up to today's: two cycles after one that
        // started 60 days ago comes one that started 4 days ago.
        configurado(60, 21, 7);
        // Two 28-day cycles take 56 of the 60 days, so today is day 4 of the current cycle. Its
        // end is -4+27 = 23 days away, and 21-4 = 17 pill days remain.
        activity.cargar_config_pastillero();
        assertEquals(FORMATO.format(hoyMas(-4)), prefs().getString("fecha_pastillero_formateada", ""));
        assertEquals(FORMATO.format(hoyMas(23)), prefs().getString("fecha_fin_pastillero_formateada", ""));
        assertEquals(hoy, FORMATO.format(activity.fecha_inicio_pastillas));
        assertArrayEquals(new int[]{17, 7}, new int[]{activity.dias_pastillas, activity.dias_placebo});
    }

    @Test
    public void unDiaDePlaceboQuePasaAPastillaMuestraLaBarraDePastilla() {
        // After 25 days the 21 pill days and 4 placebo days are past, so today is the fifth
        // placebo day.
        configurado(25, 21, 7);
        ActivityController<Pastillero> pastillero = Robolectric.buildActivity(Pastillero.class).setup();
        int hoy = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        assertEquals(2, barras(pastillero.get())[hoy]);

        // The pill box is set up again from today; back on the calendar, today is a pill day.
        configurado(0, 21, 7);
        // Resuming redraws the calendar from the new set-up, so today turns from a placebo bar
        // into a pill bar.
        pastillero.pause().resume();
        assertEquals(1, barras(pastillero.get())[hoy]);
    }

    @Test
    public void elMesSiguienteSigueConLosDiasQueQuedaron() {
        configurado(0, 21, 7);
        Pastillero activity = Robolectric.setupActivity(Pastillero.class);
        // A 28-day cycle starting today never outruns the following month, because every month has
        // at least 28 days. The two months together therefore hold all 21 pill days and all 7
        // placebo days.
        int[] este_mes = barras(activity);
        // Passes a null view because only the month change matters here.
        activity.avanzarMes(null);
        int[] mes_siguiente = barras(activity);
        assertEquals(21, contar(este_mes, 1) + contar(mes_siguiente, 1));
        assertEquals(7, contar(este_mes, 2) + contar(mes_siguiente, 2));
    }
}
