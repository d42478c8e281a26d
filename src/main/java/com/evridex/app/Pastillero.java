/*
 * Shows a monthly pill calendar as a grid of six rows and seven columns of day numbers, each
 * paired with a bar image that marks a pill day, a placebo day or nothing. The cycle's start and
 * end dates and its day counters come from the SharedPreferences file "Preferencias_Musa".
 * cargar_config_pastillero reads them, rolls an ended cycle forward into 28-day cycles and writes
 * the new dates back. Every render clears the grid, lays out one month from Monday to Sunday and
 * asks hay_pastillas about each day in order. hay_pastillas spends the shared dias_pastillas and
 * dias_placebo counters as it marks days, so the counters have to be reloaded before a render that
 * should start from the stored values. The field date holds the month on screen:
 * cargar_calendario_incial resets it to today, avanzarMes and retrocederMes move it by one month,
 * and the remaining View methods open other screens.
 */
package com.evridex.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evridex.app.FuncionesUtiles.ManejadorFechas;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Pastillero extends AppCompatActivity {

    // DECLARACION DE VARIABLES PARA EL PASTILLERO (CALENDARIO)

    //Titulo
    TextView txt_mes_actual;
    // Fila 1

    TextView fila_1_dia_1;
    TextView fila_1_dia_2;
    TextView fila_1_dia_3;
    TextView fila_1_dia_4;
    TextView fila_1_dia_5;
    TextView fila_1_dia_6;
    TextView fila_1_dia_7;

    /**
     * Bar images for the day cells, matched by row and column to the TextViews with the same fila
     * and dia numbers. Every render hides all of them first and then shows only the ones that
     * hay_pastillas marks.
     */
    ImageView fila_1_dia_1_barra;
    ImageView fila_1_dia_2_barra;
    ImageView fila_1_dia_3_barra;
    ImageView fila_1_dia_4_barra;
    ImageView fila_1_dia_5_barra;
    ImageView fila_1_dia_6_barra;
    ImageView fila_1_dia_7_barra;

    // Fila 2

    TextView fila_2_dia_1;
    TextView fila_2_dia_2;
    TextView fila_2_dia_3;
    TextView fila_2_dia_4;
    TextView fila_2_dia_5;
    TextView fila_2_dia_6;
    TextView fila_2_dia_7;

    ImageView fila_2_dia_1_barra;
    ImageView fila_2_dia_2_barra;
    ImageView fila_2_dia_3_barra;
    ImageView fila_2_dia_4_barra;
    ImageView fila_2_dia_5_barra;
    ImageView fila_2_dia_6_barra;
    ImageView fila_2_dia_7_barra;

    // Fila 3

    TextView fila_3_dia_1;
    TextView fila_3_dia_2;
    TextView fila_3_dia_3;
    TextView fila_3_dia_4;
    TextView fila_3_dia_5;
    TextView fila_3_dia_6;
    TextView fila_3_dia_7;

    ImageView fila_3_dia_1_barra;
    ImageView fila_3_dia_2_barra;
    ImageView fila_3_dia_3_barra;
    ImageView fila_3_dia_4_barra;
    ImageView fila_3_dia_5_barra;
    ImageView fila_3_dia_6_barra;
    ImageView fila_3_dia_7_barra;

    // Fila 4

    TextView fila_4_dia_1;
    TextView fila_4_dia_2;
    TextView fila_4_dia_3;
    TextView fila_4_dia_4;
    TextView fila_4_dia_5;
    TextView fila_4_dia_6;
    TextView fila_4_dia_7;

    ImageView fila_4_dia_1_barra;
    ImageView fila_4_dia_2_barra;
    ImageView fila_4_dia_3_barra;
    ImageView fila_4_dia_4_barra;
    ImageView fila_4_dia_5_barra;
    ImageView fila_4_dia_6_barra;
    ImageView fila_4_dia_7_barra;

    // Fila 5

    TextView fila_5_dia_1;
    TextView fila_5_dia_2;
    TextView fila_5_dia_3;
    TextView fila_5_dia_4;
    TextView fila_5_dia_5;
    TextView fila_5_dia_6;
    TextView fila_5_dia_7;

    ImageView fila_5_dia_1_barra;
    ImageView fila_5_dia_2_barra;
    ImageView fila_5_dia_3_barra;
    ImageView fila_5_dia_4_barra;
    ImageView fila_5_dia_5_barra;
    ImageView fila_5_dia_6_barra;
    ImageView fila_5_dia_7_barra;

    // Fila 6

    TextView fila_6_dia_1;
    TextView fila_6_dia_2;
    TextView fila_6_dia_3;
    TextView fila_6_dia_4;
    TextView fila_6_dia_5;
    TextView fila_6_dia_6;
    TextView fila_6_dia_7;

    ImageView fila_6_dia_1_barra;
    ImageView fila_6_dia_2_barra;
    ImageView fila_6_dia_3_barra;
    ImageView fila_6_dia_4_barra;
    ImageView fila_6_dia_5_barra;
    ImageView fila_6_dia_6_barra;
    ImageView fila_6_dia_7_barra;

    /**
     * Setup notice. It is visible while pastillero_config is false and invisible once it is true,
     * and both onCreate and onResume set it from the stored flag.
     */
    RelativeLayout alerta_config_pastillero;
    int paso_instruccion = 0;

    /**
     * Month names in Calendar.MONTH order, so index 0 is January. The renders index this list with
     * the zero-based Calendar.MONTH value, not with the one-based numero_mes.
     */
    List<String> datos_meses = Arrays.asList("ENERO", "FEBRERO", "MARZO", "ABRIL", "MAYO", "JUNIO",
            "JULIO", "AGOSTO", "SEPTIEMBRE", "OCTUBRE", "NOVIEMBRE", "DICIEMBRE");

    /**
     * Month cursor for the grid. cargar_calendario_incial sets it to now, and avanzarMes and
     * retrocederMes add or subtract one month, so only its month and year affect what is drawn.
     */
    Date date = new Date();
    /**
     * Cycle bounds read by hay_pastillas. They hold the activity's creation time until
     * cargar_config_pastillero parses the stored strings, after which each is at midnight of its
     * day. The equality checks in hay_pastillas compare against those midnight values.
     */
    Date fecha_inicio_pastillas = new Date();
    Date fecha_fin_pastillas = new Date();
    /**
     * Copy of the stored "pastillero_config" flag. It decides both whether the cycle is loaded
     * before a render and whether hay_pastillas marks anything, and onCreate and onResume re-read
     * it.
     */
    boolean pastillero_config = false;
    /**
     * Pill and placebo days still to be marked in the current render. hay_pastillas takes one from
     * one of them for each day it marks, so after a render they hold only what was left over, and
     * cargar_config_pastillero restores them from preferences.
     */
    int dias_pastillas = 0;
    int dias_placebo = 0;
    int dias_libres = 0;
    int dias_pastillas_faltantes = 0;

    /**
     * Log tag for the debug output of the loading and drawing steps.
     */
    String TAG = "PASTILLERO";

    //VARIABLES GLOBALES PARA GUARDAR PREFERENCIAS
    SharedPreferences prefs = null;
    /**
     * Both refer to the "Preferencias_Musa" file opened in onCreate. The single editor is reused
     * for every commit in cargar_config_pastillero.
     */
    SharedPreferences.Editor editor = null;

    /**
     * Builds the screen: it inflates the layout without a title, hides the support action bar,
     * opens the preferences, sets the setup notice from the stored flag, then binds the grid
     * views, which also draws the current month. onResume runs next and draws the month again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //SE QUITA LA BARRA DE TITULO
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //SE AGREGA EL LAYOUT
        setContentView(R.layout.activity_pastillero);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        txt_mes_actual = (TextView) findViewById(R.id.txt_mes_actual);
        alerta_config_pastillero = (RelativeLayout) findViewById(R.id.alerta_config_pastillero);
        // prefs must be assigned before inicializarLayouts, because that call renders the month
        // and the render reads preferences through cargar_config_pastillero.
        prefs = getSharedPreferences("Preferencias_Musa", Context.MODE_PRIVATE);
        editor = prefs.edit();

        // Read before inicializarLayouts, because the first render checks this flag to decide
        // whether to load the cycle and whether any day can be marked.
        pastillero_config = prefs.getBoolean("pastillero_config", false);

        if (pastillero_config) {
            alerta_config_pastillero.setVisibility(View.INVISIBLE);
        } else {
            alerta_config_pastillero.setVisibility(View.VISIBLE);
        }


        // Must come after setContentView and after prefs and the flag are set, since it both looks
        // views up in the inflated layout and draws the first month.
        inicializarLayouts();
    }

    /**
     * Runs after onCreate and again each time the activity comes back to the front, for example
     * after crearNota or cargarPastillero, which leave this activity open. It re-reads the flag
     * and redraws, so values stored while another screen was open show up here.
     */
    public void onResume() {
        super.onResume();
        pastillero_config = prefs.getBoolean("pastillero_config", false);

        if (pastillero_config) {
            alerta_config_pastillero.setVisibility(View.INVISIBLE);
        } else {
            alerta_config_pastillero.setVisibility(View.VISIBLE);
        }

        // Also resets the month cursor to today, so a month reached with the arrow handlers gives
        // way to the current month on return.
        cargar_calendario_incial();
    }

    /**
     * Binds the 42 day TextViews and the 42 bar ImageViews, rows 1 to 6 and columns 1 to 7, and
     * then renders the current month. Each render builds its row lists from these fields and
     * dereferences every entry, so all of them have to be bound before any render runs.
     */
    public void inicializarLayouts() {
        // Declaracion de Variables Layout

        // Fila 1

        fila_1_dia_1 = (TextView) findViewById(R.id.fila_1_1);
        fila_1_dia_2 = (TextView) findViewById(R.id.fila_1_2);
        fila_1_dia_3 = (TextView) findViewById(R.id.fila_1_3);
        fila_1_dia_4 = (TextView) findViewById(R.id.fila_1_4);
        fila_1_dia_5 = (TextView) findViewById(R.id.fila_1_5);
        fila_1_dia_6 = (TextView) findViewById(R.id.fila_1_6);
        fila_1_dia_7 = (TextView) findViewById(R.id.fila_1_7);

        // Fila 2

        fila_2_dia_1 = (TextView) findViewById(R.id.fila_2_1);
        fila_2_dia_2 = (TextView) findViewById(R.id.fila_2_2);
        fila_2_dia_3 = (TextView) findViewById(R.id.fila_2_3);
        fila_2_dia_4 = (TextView) findViewById(R.id.fila_2_4);
        fila_2_dia_5 = (TextView) findViewById(R.id.fila_2_5);
        fila_2_dia_6 = (TextView) findViewById(R.id.fila_2_6);
        fila_2_dia_7 = (TextView) findViewById(R.id.fila_2_7);

        // Fila 3

        fila_3_dia_1 = (TextView) findViewById(R.id.fila_3_1);
        fila_3_dia_2 = (TextView) findViewById(R.id.fila_3_2);
        fila_3_dia_3 = (TextView) findViewById(R.id.fila_3_3);
        fila_3_dia_4 = (TextView) findViewById(R.id.fila_3_4);
        fila_3_dia_5 = (TextView) findViewById(R.id.fila_3_5);
        fila_3_dia_6 = (TextView) findViewById(R.id.fila_3_6);
        fila_3_dia_7 = (TextView) findViewById(R.id.fila_3_7);

        // Fila 4

        fila_4_dia_1 = (TextView) findViewById(R.id.fila_4_1);
        fila_4_dia_2 = (TextView) findViewById(R.id.fila_4_2);
        fila_4_dia_3 = (TextView) findViewById(R.id.fila_4_3);
        fila_4_dia_4 = (TextView) findViewById(R.id.fila_4_4);
        fila_4_dia_5 = (TextView) findViewById(R.id.fila_4_5);
        fila_4_dia_6 = (TextView) findViewById(R.id.fila_4_6);
        fila_4_dia_7 = (TextView) findViewById(R.id.fila_4_7);

        // Fila 5

        fila_5_dia_1 = (TextView) findViewById(R.id.fila_5_1);
        fila_5_dia_2 = (TextView) findViewById(R.id.fila_5_2);
        fila_5_dia_3 = (TextView) findViewById(R.id.fila_5_3);
        fila_5_dia_4 = (TextView) findViewById(R.id.fila_5_4);
        fila_5_dia_5 = (TextView) findViewById(R.id.fila_5_5);
        fila_5_dia_6 = (TextView) findViewById(R.id.fila_5_6);
        fila_5_dia_7 = (TextView) findViewById(R.id.fila_5_7);

        // Fila 6

        fila_6_dia_1 = (TextView) findViewById(R.id.fila_6_1);
        fila_6_dia_2 = (TextView) findViewById(R.id.fila_6_2);
        fila_6_dia_3 = (TextView) findViewById(R.id.fila_6_3);
        fila_6_dia_4 = (TextView) findViewById(R.id.fila_6_4);
        fila_6_dia_5 = (TextView) findViewById(R.id.fila_6_5);
        fila_6_dia_6 = (TextView) findViewById(R.id.fila_6_6);
        fila_6_dia_7 = (TextView) findViewById(R.id.fila_6_7);

        // Barras de colores Calendario

        // Barras Fila 1
        fila_1_dia_1_barra = (ImageView) findViewById(R.id.fila_1_dia_1_barra);
        fila_1_dia_2_barra = (ImageView) findViewById(R.id.fila_1_dia_2_barra);
        fila_1_dia_3_barra = (ImageView) findViewById(R.id.fila_1_dia_3_barra);
        fila_1_dia_4_barra = (ImageView) findViewById(R.id.fila_1_dia_4_barra);
        fila_1_dia_5_barra = (ImageView) findViewById(R.id.fila_1_dia_5_barra);
        fila_1_dia_6_barra = (ImageView) findViewById(R.id.fila_1_dia_6_barra);
        fila_1_dia_7_barra = (ImageView) findViewById(R.id.fila_1_dia_7_barra);

        // Barras Fila 2
        fila_2_dia_1_barra = (ImageView) findViewById(R.id.fila_2_dia_1_barra);
        fila_2_dia_2_barra = (ImageView) findViewById(R.id.fila_2_dia_2_barra);
        fila_2_dia_3_barra = (ImageView) findViewById(R.id.fila_2_dia_3_barra);
        fila_2_dia_4_barra = (ImageView) findViewById(R.id.fila_2_dia_4_barra);
        fila_2_dia_5_barra = (ImageView) findViewById(R.id.fila_2_dia_5_barra);
        fila_2_dia_6_barra = (ImageView) findViewById(R.id.fila_2_dia_6_barra);
        fila_2_dia_7_barra = (ImageView) findViewById(R.id.fila_2_dia_7_barra);

        // Barras Fila 3
        fila_3_dia_1_barra = (ImageView) findViewById(R.id.fila_3_dia_1_barra);
        fila_3_dia_2_barra = (ImageView) findViewById(R.id.fila_3_dia_2_barra);
        fila_3_dia_3_barra = (ImageView) findViewById(R.id.fila_3_dia_3_barra);
        fila_3_dia_4_barra = (ImageView) findViewById(R.id.fila_3_dia_4_barra);
        fila_3_dia_5_barra = (ImageView) findViewById(R.id.fila_3_dia_5_barra);
        fila_3_dia_6_barra = (ImageView) findViewById(R.id.fila_3_dia_6_barra);
        fila_3_dia_7_barra = (ImageView) findViewById(R.id.fila_3_dia_7_barra);

        // Barras Fila 4
        fila_4_dia_1_barra = (ImageView) findViewById(R.id.fila_4_dia_1_barra);
        fila_4_dia_2_barra = (ImageView) findViewById(R.id.fila_4_dia_2_barra);
        fila_4_dia_3_barra = (ImageView) findViewById(R.id.fila_4_dia_3_barra);
        fila_4_dia_4_barra = (ImageView) findViewById(R.id.fila_4_dia_4_barra);
        fila_4_dia_5_barra = (ImageView) findViewById(R.id.fila_4_dia_5_barra);
        fila_4_dia_6_barra = (ImageView) findViewById(R.id.fila_4_dia_6_barra);
        fila_4_dia_7_barra = (ImageView) findViewById(R.id.fila_4_dia_7_barra);

        // Barras Fila 5
        fila_5_dia_1_barra = (ImageView) findViewById(R.id.fila_5_dia_1_barra);
        fila_5_dia_2_barra = (ImageView) findViewById(R.id.fila_5_dia_2_barra);
        fila_5_dia_3_barra = (ImageView) findViewById(R.id.fila_5_dia_3_barra);
        fila_5_dia_4_barra = (ImageView) findViewById(R.id.fila_5_dia_4_barra);
        fila_5_dia_5_barra = (ImageView) findViewById(R.id.fila_5_dia_5_barra);
        fila_5_dia_6_barra = (ImageView) findViewById(R.id.fila_5_dia_6_barra);
        fila_5_dia_7_barra = (ImageView) findViewById(R.id.fila_5_dia_7_barra);

        // Barras Fila 6
        fila_6_dia_1_barra = (ImageView) findViewById(R.id.fila_6_dia_1_barra);
        fila_6_dia_2_barra = (ImageView) findViewById(R.id.fila_6_dia_2_barra);
        fila_6_dia_3_barra = (ImageView) findViewById(R.id.fila_6_dia_3_barra);
        fila_6_dia_4_barra = (ImageView) findViewById(R.id.fila_6_dia_4_barra);
        fila_6_dia_5_barra = (ImageView) findViewById(R.id.fila_6_dia_5_barra);
        fila_6_dia_6_barra = (ImageView) findViewById(R.id.fila_6_dia_6_barra);
        fila_6_dia_7_barra = (ImageView) findViewById(R.id.fila_6_dia_7_barra);

        // First render of the current month. onResume, which follows onCreate, renders it once
        // more.
        cargar_calendario_incial();

    }

    /**
     * Keeps the current time of day and moves only the day to the month's first. The callers read
     * only its weekday, month and year.
     */
    private Date getFirstDateOfCurrentMonth() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH,
                cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }

    /**
     * Same approach for the last day, taken from getActualMaximum, so February gives 28 or 29
     * depending on the year.
     */
    private Date getEndDateOfCurrentMonth() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH,
                cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }

    /**
     * Loads the cycle start and end dates and the day counters from preferences, and rolls the
     * cycle forward on its last day, or once that day has passed. An empty or malformed date
     * string throws ParseException. That is caught, and the fields keep their previous values.
     */
    public void cargar_config_pastillero() {
        try {
            String fecha_string_pastillero = prefs.getString("fecha_pastillero_formateada", "");
            String fecha_string_fin_pastillero = prefs.getString("fecha_fin_pastillero_formateada", "");
            // The stored strings are day/month/four-digit year. The same formatter writes the
            // rolled dates back, so the stored and parsed forms share one pattern, and parsed
            // dates fall at midnight.
            SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
            fecha_inicio_pastillas = formateador.parse(fecha_string_pastillero);
            fecha_fin_pastillas = formateador.parse(fecha_string_fin_pastillero);

            // Actualizar Fechas si hoy es el ultimo dia del ciclo, o si ese dia ya paso
            Date fecha_actual = new Date();
            // The end is at midnight, so this holds from the cycle's last day on; a cycle that
            // ended days ago is rolled over one cycle at a time up to today's.
            while (!fecha_actual.before(fecha_fin_pastillas)) {

                // The next cycle begins on the day after the stored end.
                Calendar cal = Calendar.getInstance();
                cal.setTime(fecha_fin_pastillas);
                cal.add(Calendar.DAY_OF_MONTH, +1);
                Date fecha_inicio_pastillas_actualizado = cal.getTime();
                String dato_incio_pastillas_actualizado = formateador.format(fecha_inicio_pastillas_actualizado);

                Calendar cal_fin = Calendar.getInstance();
                cal_fin.setTime(fecha_inicio_pastillas_actualizado);
                // Adding 27 days gives a 28-day cycle that counts both ends. For example, a stored
                // end of 10/03/2024 gives a new start of 11/03/2024 and a new end of 07/04/2024.
                cal_fin.add(Calendar.DAY_OF_MONTH, 27);
                Date fecha_fin_pastillas_actualizado = cal_fin.getTime();
                String dato_fin_pastillas_actualizado = formateador.format(fecha_fin_pastillas_actualizado);

                // Each date is written twice, once as Date.toString and once as dd/MM/yyyy. Only
                // the formatted keys are read back in this method.
                editor.putString("fecha_pastillero", fecha_inicio_pastillas_actualizado.toString());
                editor.putString("fecha_pastillero_formateada", dato_incio_pastillas_actualizado);
                editor.putString("fecha_fin_pastillero", fecha_fin_pastillas_actualizado.toString());
                editor.putString("fecha_fin_pastillero_formateada", dato_fin_pastillas_actualizado);
                // commit writes to storage synchronously before the check below. A later call,
                // even on the same day, therefore parses the next cycle from preferences. On the
                // last day that call skips the loop and takes the next cycle into the fields.
                editor.commit();
                // Compares the formatted day strings, so only the calendar day counts: on the
                // cycle's last day that cycle is still shown, and the next one is only stored.
                if (formateador.format(fecha_actual).equals(formateador.format(fecha_fin_pastillas))) {
                    break;
                }
                // The fields move to the new cycle only when today is already past its
                // predecessor's last day. The loop then checks again and stops once today falls
                // before the new end.
                fecha_inicio_pastillas = fecha_inicio_pastillas_actualizado;
                fecha_fin_pastillas = fecha_fin_pastillas_actualizado;
            }


            Log.d(TAG, "Fecha Inicio Pastillas " + fecha_inicio_pastillas + " - Fecha Fin Pastillas " + fecha_fin_pastillas);
            // Counters are read again on every call, because hay_pastillas spends them while a
            // month is drawn. This reload is what lets a render start from the stored counts.
            dias_pastillas = prefs.getInt("dias_pastillas", 0);
            dias_placebo = prefs.getInt("dias_placebo", 0);
            dias_libres = prefs.getInt("dias_libres", 0);
            dias_pastillas_faltantes = prefs.getInt("dias_pastillas_faltantes", 0);

            Log.d(TAG, "Dia Comienzo Pastillas " + fecha_string_pastillero);
            Log.d(TAG, "Dias Pastillas " + dias_pastillas);
            Log.d(TAG, "Dias Placebo " + dias_placebo);
            Log.d(TAG, "Dias Libres " + dias_libres);
            Log.d(TAG, "Dias Faltantes " + dias_pastillas_faltantes);


            Log.d(TAG, "Dia Actual " + formateador.format(fecha_actual));

            // The result comes from ManejadorFechas and is used below only when it is negative.
            int dif_pastillas = ManejadorFechas.diferenciasDeFechas(fecha_actual, fecha_inicio_pastillas);

            Log.d(TAG, "Dif Inicio Pastillas " + dif_pastillas);

            // A negative result from diferenciasDeFechas moves the start forward by that many days
            // and takes the same number off one counter. For example, with dif -3 and 21 pill
            // days, the start moves 3 days and the pill days become 18. If there are fewer pill
            // days than that, the pill days are used up first and the rest comes off the placebo
            // days.
            if (dif_pastillas < 0) {
                // The moved start lives only in the field. Nothing below writes it to preferences,
                // so the next call parses the stored start again.
                fecha_inicio_pastillas = ManejadorFechas.sumarFechasDias(fecha_inicio_pastillas, dif_pastillas * -1);
                Log.d(TAG, "Fecha Inicio Pastillas actualizado  " + formateador.format(fecha_inicio_pastillas));
                if (dias_pastillas >= dif_pastillas * -1) {
                    dias_pastillas += dif_pastillas;
                } else {
                    dias_placebo += dif_pastillas + dias_pastillas;
                    dias_pastillas = 0;
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws the current month. When setup is done it first reloads the cycle and counters, then
     * resets date, writes the title, clears the grid and fills in days from 1 to the month's last
     * day. For each day it asks hay_pastillas which bar to show.
     */
    public void cargar_calendario_incial() {
        if (pastillero_config) {
            // SI LAS PASTILLAS ESTAN CONFIGURADAS SE CARGAN LOS DATOS
            cargar_config_pastillero();
        }

        // Resetting the cursor here means that avanzarMes and retrocederMes step from today's
        // month after this method runs.
        date = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
        int pos_dia_inicial = 0;
        int numero_mes = 0;
        int ultimo_dia_mes = 0;
        Date primer_dia = getFirstDateOfCurrentMonth();
        Calendar startOfMonth = Calendar.getInstance();
        startOfMonth.setTime(primer_dia);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 2 gives
        // Monday 0 through Saturday 5 and Sunday -1, and the row-0 branch turns -1 into 6. A month
        // that begins on a Wednesday (4) puts day 1 at column index 2.
        pos_dia_inicial = startOfMonth.get(Calendar.DAY_OF_WEEK) - 2;
        // One-based month number for hay_pastillas, for example 3 for March, because its date
        // string needs the calendar month rather than the Calendar.MONTH index.
        numero_mes = startOfMonth.get(Calendar.MONTH) + 1;
        String nombre_mes = datos_meses.get(startOfMonth.get(Calendar.MONTH));

        Log.d(TAG, "Numero de dia Inicial " + pos_dia_inicial);
        Log.d(TAG, "Dia incial " + formateador.format(primer_dia));
        Log.d(TAG, "Numero de Mes " + numero_mes);
        Log.d(TAG, "Nombre de Mes " + nombre_mes);
        // The title shows the month name and the year, separated by two spaces.
        txt_mes_actual.setText(nombre_mes + "  " + startOfMonth.get(Calendar.YEAR));

        // Each row list holds its seven cells in column order, so variables_mes.get(i).get(j)
        // below is row i, column j of the grid.
        List<TextView> variables_mes_1 = Arrays.asList(fila_1_dia_1, fila_1_dia_2, fila_1_dia_3, fila_1_dia_4, fila_1_dia_5, fila_1_dia_6, fila_1_dia_7);
        List<TextView> variables_mes_2 = Arrays.asList(fila_2_dia_1, fila_2_dia_2, fila_2_dia_3, fila_2_dia_4, fila_2_dia_5, fila_2_dia_6, fila_2_dia_7);
        List<TextView> variables_mes_3 = Arrays.asList(fila_3_dia_1, fila_3_dia_2, fila_3_dia_3, fila_3_dia_4, fila_3_dia_5, fila_3_dia_6, fila_3_dia_7);
        List<TextView> variables_mes_4 = Arrays.asList(fila_4_dia_1, fila_4_dia_2, fila_4_dia_3, fila_4_dia_4, fila_4_dia_5, fila_4_dia_6, fila_4_dia_7);
        List<TextView> variables_mes_5 = Arrays.asList(fila_5_dia_1, fila_5_dia_2, fila_5_dia_3, fila_5_dia_4, fila_5_dia_5, fila_5_dia_6, fila_5_dia_7);
        List<TextView> variables_mes_6 = Arrays.asList(fila_6_dia_1, fila_6_dia_2, fila_6_dia_3, fila_6_dia_4, fila_6_dia_5, fila_6_dia_6, fila_6_dia_7);
        // DECLARACION DE DATOS DEL MES QUE SE VA A UTILIZAR (MESES)
        List<List<TextView>> variables_mes = Arrays.asList(variables_mes_1, variables_mes_2, variables_mes_3, variables_mes_4, variables_mes_5, variables_mes_6);

        List<ImageView> variables_mes_1_barra = Arrays.asList(fila_1_dia_1_barra, fila_1_dia_2_barra, fila_1_dia_3_barra, fila_1_dia_4_barra, fila_1_dia_5_barra, fila_1_dia_6_barra, fila_1_dia_7_barra);
        List<ImageView> variables_mes_2_barra = Arrays.asList(fila_2_dia_1_barra, fila_2_dia_2_barra, fila_2_dia_3_barra, fila_2_dia_4_barra, fila_2_dia_5_barra, fila_2_dia_6_barra, fila_2_dia_7_barra);
        List<ImageView> variables_mes_3_barra = Arrays.asList(fila_3_dia_1_barra, fila_3_dia_2_barra, fila_3_dia_3_barra, fila_3_dia_4_barra, fila_3_dia_5_barra, fila_3_dia_6_barra, fila_3_dia_7_barra);
        List<ImageView> variables_mes_4_barra = Arrays.asList(fila_4_dia_1_barra, fila_4_dia_2_barra, fila_4_dia_3_barra, fila_4_dia_4_barra, fila_4_dia_5_barra, fila_4_dia_6_barra, fila_4_dia_7_barra);
        List<ImageView> variables_mes_5_barra = Arrays.asList(fila_5_dia_1_barra, fila_5_dia_2_barra, fila_5_dia_3_barra, fila_5_dia_4_barra, fila_5_dia_5_barra, fila_5_dia_6_barra, fila_5_dia_7_barra);
        List<ImageView> variables_mes_6_barra = Arrays.asList(fila_6_dia_1_barra, fila_6_dia_2_barra, fila_6_dia_3_barra, fila_6_dia_4_barra, fila_6_dia_5_barra, fila_6_dia_6_barra, fila_6_dia_7_barra);
        // The bar lists mirror the cell lists, so the same i and j select the bar that belongs to
        // the same day.
        List<List<ImageView>> variables_mes_barra = Arrays.asList(variables_mes_1_barra, variables_mes_2_barra, variables_mes_3_barra, variables_mes_4_barra, variables_mes_5_barra, variables_mes_6_barra);


        // REINICIAR LAS VARIABLES
        for (int i = 0; i < 6; i++) {

            // Clearing all 42 cells and bars first removes whatever an earlier render left,
            // including cells in rows or columns that this month does not reach.
            List<TextView> variables = variables_mes.get(i);
            List<ImageView> variables_barra = variables_mes_barra.get(i);
            for (int j = 0; j < 7; j++) {
                TextView variable = variables.get(j);
                variable.setText("");

                ImageView variable_barra_img = variables_barra.get(j);
                variable_barra_img.setVisibility(View.INVISIBLE);
            }
        }

        // Only the day number of this date is used, as the upper limit for rows 1 to 5.
        Date ultimo_dia = getEndDateOfCurrentMonth();
        Calendar endOfMonth = Calendar.getInstance();
        endOfMonth.setTime(ultimo_dia);

        Log.d(TAG, "Ultimo Dia " + formateador.format(ultimo_dia));
        ultimo_dia_mes = endOfMonth.get(Calendar.DAY_OF_MONTH);
        Log.d(TAG, "Ultimo Dia " + endOfMonth.get(Calendar.DAY_OF_MONTH));

        // Becomes true once day 1 has been placed in row 0. Until then, the row-0 cells to its
        // left stay blank from the reset.
        boolean primer_dia_mes = false;
        int dia = 1;


        // Six rows are always enough: row 0 holds at least one day and rows 1 to 5 hold 35. A
        // 31-day month that starts on a Sunday puts day 1 in the last column of row 0 and ends
        // with day 31 at row index 5, column index 1.
        int rows = 6;
        int colmns = 7;
        for (int i = 0; i < rows; i++) {

            List<TextView> variables = variables_mes.get(i);

            for (int j = 0; j < colmns; j++) {

                // Only row 0 needs the start-column logic. Every later row continues the count
                // until the month's last day.
                switch (i) {

                    case 0:

                        // Domingo queda en la ultima columna
                        if (pos_dia_inicial == -1) {
                            pos_dia_inicial = 6;
                        }

                        // Day 1 goes only into the column that matches the month's first weekday.
                        // After that, the primer_dia_mes branch fills the rest of row 0.
                        if (pos_dia_inicial == j) {
                            TextView variable = variables.get(j);
                            variable.setText(dia + "");

                            // hay_pastillas is called strictly in day order, because each call can
                            // use up a pill or placebo day. Visiting the cells in a different
                            // order would change which days get marked.
                            int cod_barra = hay_pastillas(dia, numero_mes, startOfMonth.get(Calendar.YEAR));
                            List<ImageView> variables_barra = variables_mes_barra.get(i);
                            ImageView variable_barra_img = variables_barra.get(j);

                            // Code 1 shows the bar as barra_pastilla, code 2 as barra_ploma; the
                            // cell may hold either from an earlier render. Any other code hides it.
                            switch (cod_barra) {
                                case 1 : variable_barra_img.setImageResource(R.drawable.barra_pastilla);
                                    variable_barra_img.setVisibility(View.VISIBLE);
                                    break;
                                case 2: variable_barra_img.setImageResource(R.drawable.barra_ploma);
                                    variable_barra_img.setVisibility(View.VISIBLE);
                                    break;
                                default : variable_barra_img.setVisibility(View.INVISIBLE);
                                    break;
                            }
                            dia++;
                            primer_dia_mes = true;
                        } else {
                            // Row 0 needs no check against the last day, because it holds at most
                            // seven days and every month is longer than that.
                            if (primer_dia_mes) {

                                int cod_barra = hay_pastillas(dia, numero_mes, startOfMonth.get(Calendar.YEAR));
                                List<ImageView> variables_barra = variables_mes_barra.get(i);
                                ImageView variable_barra_img = variables_barra.get(j);

                                switch (cod_barra) {
                                    case 1 : variable_barra_img.setImageResource(R.drawable.barra_pastilla);
                                        variable_barra_img.setVisibility(View.VISIBLE);
                                        break;
                                    case 2: variable_barra_img.setImageResource(R.drawable.barra_ploma);
                                        variable_barra_img.setVisibility(View.VISIBLE);
                                        break;
                                    default : variable_barra_img.setVisibility(View.INVISIBLE);
                                        break;
                                }

                                TextView variable = variables.get(j);
                                variable.setText(dia + "");

                                dia++;
                            }
                        }
                        break;

                    default:
                        TextView variable = variables.get(j);
                        // Cells after the last day are blanked and keep the bar that the reset
                        // hid, and hay_pastillas is not called for them, so no counter is spent.
                        if (ultimo_dia_mes >= dia) {
                            int cod_barra = hay_pastillas(dia, numero_mes, startOfMonth.get(Calendar.YEAR));
                            List<ImageView> variables_barra = variables_mes_barra.get(i);
                            ImageView variable_barra_img = variables_barra.get(j);
                            switch (cod_barra) {
                                case 1 : variable_barra_img.setImageResource(R.drawable.barra_pastilla);
                                    variable_barra_img.setVisibility(View.VISIBLE);
                                    break;
                                case 2: variable_barra_img.setImageResource(R.drawable.barra_ploma);
                                    variable_barra_img.setVisibility(View.VISIBLE);
                                    break;
                                default : variable_barra_img.setVisibility(View.INVISIBLE);
                                    break;
                            }

                            variable.setText(dia + "");
                            dia++;
                        } else {
                            variable.setText("");
                        }
                        break;
                }

            }
        }

    }


    /**
     * Shows the month after the one in date, with the same layout steps as
     * cargar_calendario_incial. It does not call cargar_config_pastillero, so hay_pastillas works
     * from the cycle dates and from whatever counts the previous render left. For example, if the
     * shown month used all its pill days, marked days in the next month start with placebo while
     * any remain.
     */
    public void avanzarMes(View view) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add clamps the day to the target month, so 31 January plus one month gives the
        // last day of February. Only the month and year are used afterwards.
        cal.add(Calendar.MONTH, 1);
        date = cal.getTime();

        SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
        int pos_dia_inicial = 0;
        int numero_mes = 0;
        int ultimo_dia_mes = 0;
        // Actualizar Vista Calendario

        Calendar startOfMonth = Calendar.getInstance();

        // cal, already moved to the new month above, is reused to find that month's first day.
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        Date primer_dia = cal.getTime();
        startOfMonth.setTime(primer_dia);
        // Same weekday mapping as in cargar_calendario_incial: Monday 0 through Saturday 5, with
        // Sunday's -1 turned into 6 in the row-0 branch.
        pos_dia_inicial = startOfMonth.get(Calendar.DAY_OF_WEEK) - 2;
        numero_mes = startOfMonth.get(Calendar.MONTH) + 1;
        String nombre_mes = datos_meses.get(startOfMonth.get(Calendar.MONTH));
        Log.d(TAG, "Numero de dia Inicial " + pos_dia_inicial);
        Log.d(TAG, "Dia incial " + formateador.format(primer_dia));
        Log.d(TAG, "Numero de Mes " + numero_mes);
        Log.d(TAG, "Nombre de Mes " + nombre_mes);
        txt_mes_actual.setText(nombre_mes + "  " + startOfMonth.get(Calendar.YEAR));

        List<TextView> variables_mes_1 = Arrays.asList(fila_1_dia_1, fila_1_dia_2, fila_1_dia_3, fila_1_dia_4, fila_1_dia_5, fila_1_dia_6, fila_1_dia_7);
        List<TextView> variables_mes_2 = Arrays.asList(fila_2_dia_1, fila_2_dia_2, fila_2_dia_3, fila_2_dia_4, fila_2_dia_5, fila_2_dia_6, fila_2_dia_7);
        List<TextView> variables_mes_3 = Arrays.asList(fila_3_dia_1, fila_3_dia_2, fila_3_dia_3, fila_3_dia_4, fila_3_dia_5, fila_3_dia_6, fila_3_dia_7);
        List<TextView> variables_mes_4 = Arrays.asList(fila_4_dia_1, fila_4_dia_2, fila_4_dia_3, fila_4_dia_4, fila_4_dia_5, fila_4_dia_6, fila_4_dia_7);
        List<TextView> variables_mes_5 = Arrays.asList(fila_5_dia_1, fila_5_dia_2, fila_5_dia_3, fila_5_dia_4, fila_5_dia_5, fila_5_dia_6, fila_5_dia_7);
        List<TextView> variables_mes_6 = Arrays.asList(fila_6_dia_1, fila_6_dia_2, fila_6_dia_3, fila_6_dia_4, fila_6_dia_5, fila_6_dia_6, fila_6_dia_7);
        // DECLARACION DE DATOS DEL MES QUE SE VA A UTILIZAR (MESES)
        List<List<TextView>> variables_mes = Arrays.asList(variables_mes_1, variables_mes_2, variables_mes_3, variables_mes_4, variables_mes_5, variables_mes_6);

        List<ImageView> variables_mes_1_barra = Arrays.asList(fila_1_dia_1_barra, fila_1_dia_2_barra, fila_1_dia_3_barra, fila_1_dia_4_barra, fila_1_dia_5_barra, fila_1_dia_6_barra, fila_1_dia_7_barra);
        List<ImageView> variables_mes_2_barra = Arrays.asList(fila_2_dia_1_barra, fila_2_dia_2_barra, fila_2_dia_3_barra, fila_2_dia_4_barra, fila_2_dia_5_barra, fila_2_dia_6_barra, fila_2_dia_7_barra);
        List<ImageView> variables_mes_3_barra = Arrays.asList(fila_3_dia_1_barra, fila_3_dia_2_barra, fila_3_dia_3_barra, fila_3_dia_4_barra, fila_3_dia_5_barra, fila_3_dia_6_barra, fila_3_dia_7_barra);
        List<ImageView> variables_mes_4_barra = Arrays.asList(fila_4_dia_1_barra, fila_4_dia_2_barra, fila_4_dia_3_barra, fila_4_dia_4_barra, fila_4_dia_5_barra, fila_4_dia_6_barra, fila_4_dia_7_barra);
        List<ImageView> variables_mes_5_barra = Arrays.asList(fila_5_dia_1_barra, fila_5_dia_2_barra, fila_5_dia_3_barra, fila_5_dia_4_barra, fila_5_dia_5_barra, fila_5_dia_6_barra, fila_5_dia_7_barra);
        List<ImageView> variables_mes_6_barra = Arrays.asList(fila_6_dia_1_barra, fila_6_dia_2_barra, fila_6_dia_3_barra, fila_6_dia_4_barra, fila_6_dia_5_barra, fila_6_dia_6_barra, fila_6_dia_7_barra);
        List<List<ImageView>> variables_mes_barra = Arrays.asList(variables_mes_1_barra, variables_mes_2_barra, variables_mes_3_barra, variables_mes_4_barra, variables_mes_5_barra, variables_mes_6_barra);


        // REINICIAR LAS VARIABLES
        for (int i = 0; i < 6; i++) {

            // The previous month's numbers and bars are still on screen, so the whole grid is
            // cleared before the new month is drawn.
            List<TextView> variables = variables_mes.get(i);
            List<ImageView> variables_barra = variables_mes_barra.get(i);
            for (int j = 0; j < 7; j++) {
                TextView variable = variables.get(j);
                variable.setText("");

                ImageView variable_barra_img = variables_barra.get(j);
                variable_barra_img.setVisibility(View.INVISIBLE);
            }
        }

        // ULTIMO DIA DEL MES


        Calendar endOfMonth = Calendar.getInstance();

        // Setting cal back to date and then to the actual maximum gives the last day of the month
        // being shown.
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date ultimo_dia = cal.getTime();
        endOfMonth.setTime(ultimo_dia);


        Log.d(TAG, "Ultimo Dia " + formateador.format(ultimo_dia));
        ultimo_dia_mes = endOfMonth.get(Calendar.DAY_OF_MONTH);
        Log.d(TAG, "Ultimo Dia " + endOfMonth.get(Calendar.DAY_OF_MONTH));

        boolean primer_dia_mes = false;
        int dia = 1;


        int rows = 6;
        int colmns = 7;
        for (int i = 0; i < rows; i++) {

            List<TextView> variables = variables_mes.get(i);

            for (int j = 0; j < colmns; j++) {

                switch (i) {

                    case 0:

                        // Sunday start is mapped to the last column, as in the current-month
                        // render.
                        if (pos_dia_inicial == -1) {
                            pos_dia_inicial = 6;
                        }

                        if (pos_dia_inicial == j) {
                            TextView variable = variables.get(j);
                            variable.setText(dia + "");
                            // The counters here are the ones earlier calls left, since this method
                            // does not reload them before marking.
                            int cod_barra = hay_pastillas(dia, numero_mes, startOfMonth.get(Calendar.YEAR));
                            List<ImageView> variables_barra = variables_mes_barra.get(i);
                            ImageView variable_barra_img = variables_barra.get(j);

                            switch (cod_barra) {
                                case 1 : variable_barra_img.setImageResource(R.drawable.barra_pastilla);
                                    variable_barra_img.setVisibility(View.VISIBLE);
                                    break;
                                case 2: variable_barra_img.setImageResource(R.drawable.barra_ploma);
                                    variable_barra_img.setVisibility(View.VISIBLE);
                                    break;
                                default : variable_barra_img.setVisibility(View.INVISIBLE);
                                    break;
                            }

                            dia++;
                            primer_dia_mes = true;
                        } else {
                            if (primer_dia_mes) {

                                int cod_barra = hay_pastillas(dia, numero_mes, startOfMonth.get(Calendar.YEAR));
                                List<ImageView> variables_barra = variables_mes_barra.get(i);
                                ImageView variable_barra_img = variables_barra.get(j);

                                switch (cod_barra) {
                                    case 1 : variable_barra_img.setImageResource(R.drawable.barra_pastilla);
                                        variable_barra_img.setVisibility(View.VISIBLE);
                                        break;
                                    case 2: variable_barra_img.setImageResource(R.drawable.barra_ploma);
                                        variable_barra_img.setVisibility(View.VISIBLE);
                                        break;
                                    default : variable_barra_img.setVisibility(View.INVISIBLE);
                                        break;
                                }

                                TextView variable = variables.get(j);
                                variable.setText(dia + "");

                                dia++;
                            }
                        }
                        break;

                    default:
                        TextView variable = variables.get(j);
                        if (ultimo_dia_mes >= dia) {
                            int cod_barra = hay_pastillas(dia, numero_mes, startOfMonth.get(Calendar.YEAR));
                            List<ImageView> variables_barra = variables_mes_barra.get(i);
                            ImageView variable_barra_img = variables_barra.get(j);

                            switch (cod_barra) {
                                case 1 : variable_barra_img.setImageResource(R.drawable.barra_pastilla);
                                    variable_barra_img.setVisibility(View.VISIBLE);
                                    break;
                                case 2: variable_barra_img.setImageResource(R.drawable.barra_ploma);
                                    variable_barra_img.setVisibility(View.VISIBLE);
                                    break;
                                default : variable_barra_img.setVisibility(View.INVISIBLE);
                                    break;
                            }

                            variable.setText(dia + "");
                            dia++;
                        } else {
                            variable.setText("");
                        }
                        break;
                }

            }
        }

    }

    /**
     * Shows the month before the one in date. Unlike avanzarMes, it first reloads the cycle and
     * counters when setup is done, so hay_pastillas starts from the stored counts. That reload can
     * also roll the stored cycle forward if its end day has come.
     */
    public void retrocederMes(View view) {
        if (pastillero_config) {
            // SI LAS PASTILLAS ESTAN CONFIGURADAS SE CARGAN LOS DATOS
            cargar_config_pastillero();
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Subtracting a month clamps the day in the same way, so 31 March gives the last day of
        // February.
        cal.add(Calendar.MONTH, -1);
        date = cal.getTime();

        SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
        int pos_dia_inicial = 0;
        int numero_mes = 0;
        int ultimo_dia_mes = 0;
        // Actualizar Vista Calendario

        Calendar startOfMonth = Calendar.getInstance();

        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        Date primer_dia = cal.getTime();
        startOfMonth.setTime(primer_dia);
        pos_dia_inicial = startOfMonth.get(Calendar.DAY_OF_WEEK) - 2;
        numero_mes = startOfMonth.get(Calendar.MONTH) + 1;
        String nombre_mes = datos_meses.get(startOfMonth.get(Calendar.MONTH));
        Log.d(TAG, "Numero de dia Inicial " + pos_dia_inicial);
        Log.d(TAG, "Dia incial " + formateador.format(primer_dia));
        Log.d(TAG, "Numero de Mes " + numero_mes);
        Log.d(TAG, "Nombre de Mes " + nombre_mes);
        txt_mes_actual.setText(nombre_mes + "  " + startOfMonth.get(Calendar.YEAR));

        List<TextView> variables_mes_1 = Arrays.asList(fila_1_dia_1, fila_1_dia_2, fila_1_dia_3, fila_1_dia_4, fila_1_dia_5, fila_1_dia_6, fila_1_dia_7);
        List<TextView> variables_mes_2 = Arrays.asList(fila_2_dia_1, fila_2_dia_2, fila_2_dia_3, fila_2_dia_4, fila_2_dia_5, fila_2_dia_6, fila_2_dia_7);
        List<TextView> variables_mes_3 = Arrays.asList(fila_3_dia_1, fila_3_dia_2, fila_3_dia_3, fila_3_dia_4, fila_3_dia_5, fila_3_dia_6, fila_3_dia_7);
        List<TextView> variables_mes_4 = Arrays.asList(fila_4_dia_1, fila_4_dia_2, fila_4_dia_3, fila_4_dia_4, fila_4_dia_5, fila_4_dia_6, fila_4_dia_7);
        List<TextView> variables_mes_5 = Arrays.asList(fila_5_dia_1, fila_5_dia_2, fila_5_dia_3, fila_5_dia_4, fila_5_dia_5, fila_5_dia_6, fila_5_dia_7);
        List<TextView> variables_mes_6 = Arrays.asList(fila_6_dia_1, fila_6_dia_2, fila_6_dia_3, fila_6_dia_4, fila_6_dia_5, fila_6_dia_6, fila_6_dia_7);
        // DECLARACION DE DATOS DEL MES QUE SE VA A UTILIZAR (MESES)
        List<List<TextView>> variables_mes = Arrays.asList(variables_mes_1, variables_mes_2, variables_mes_3, variables_mes_4, variables_mes_5, variables_mes_6);

        List<ImageView> variables_mes_1_barra = Arrays.asList(fila_1_dia_1_barra, fila_1_dia_2_barra, fila_1_dia_3_barra, fila_1_dia_4_barra, fila_1_dia_5_barra, fila_1_dia_6_barra, fila_1_dia_7_barra);
        List<ImageView> variables_mes_2_barra = Arrays.asList(fila_2_dia_1_barra, fila_2_dia_2_barra, fila_2_dia_3_barra, fila_2_dia_4_barra, fila_2_dia_5_barra, fila_2_dia_6_barra, fila_2_dia_7_barra);
        List<ImageView> variables_mes_3_barra = Arrays.asList(fila_3_dia_1_barra, fila_3_dia_2_barra, fila_3_dia_3_barra, fila_3_dia_4_barra, fila_3_dia_5_barra, fila_3_dia_6_barra, fila_3_dia_7_barra);
        List<ImageView> variables_mes_4_barra = Arrays.asList(fila_4_dia_1_barra, fila_4_dia_2_barra, fila_4_dia_3_barra, fila_4_dia_4_barra, fila_4_dia_5_barra, fila_4_dia_6_barra, fila_4_dia_7_barra);
        List<ImageView> variables_mes_5_barra = Arrays.asList(fila_5_dia_1_barra, fila_5_dia_2_barra, fila_5_dia_3_barra, fila_5_dia_4_barra, fila_5_dia_5_barra, fila_5_dia_6_barra, fila_5_dia_7_barra);
        List<ImageView> variables_mes_6_barra = Arrays.asList(fila_6_dia_1_barra, fila_6_dia_2_barra, fila_6_dia_3_barra, fila_6_dia_4_barra, fila_6_dia_5_barra, fila_6_dia_6_barra, fila_6_dia_7_barra);
        List<List<ImageView>> variables_mes_barra = Arrays.asList(variables_mes_1_barra, variables_mes_2_barra, variables_mes_3_barra, variables_mes_4_barra, variables_mes_5_barra, variables_mes_6_barra);


        // REINICIAR LAS VARIABLES
        for (int i = 0; i < 6; i++) {

            // Clears every cell and bar before the earlier month is drawn.
            List<TextView> variables = variables_mes.get(i);
            List<ImageView> variables_barras = variables_mes_barra.get(i);
            for (int j = 0; j < 7; j++) {
                TextView variable = variables.get(j);
                variable.setText("");

                ImageView variable_barra = variables_barras.get(j);
                variable_barra.setVisibility(View.INVISIBLE);
            }
        }

        // ULTIMO DIA DEL MES


        Calendar endOfMonth = Calendar.getInstance();

        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date ultimo_dia = cal.getTime();
        endOfMonth.setTime(ultimo_dia);


        Log.d(TAG, "Ultimo Dia " + formateador.format(ultimo_dia));
        ultimo_dia_mes = endOfMonth.get(Calendar.DAY_OF_MONTH);
        Log.d(TAG, "Ultimo Dia " + endOfMonth.get(Calendar.DAY_OF_MONTH));

        boolean primer_dia_mes = false;
        int dia = 1;


        int rows = 6;
        int colmns = 7;
        for (int i = 0; i < rows; i++) {

            List<TextView> variables = variables_mes.get(i);

            for (int j = 0; j < colmns; j++) {

                switch (i) {

                    case 0:

                        if (pos_dia_inicial == -1) {
                            pos_dia_inicial = 6;
                        }

                        if (pos_dia_inicial == j) {
                            TextView variable = variables.get(j);
                            variable.setText(dia + "");

                            // Because the counters were just reloaded, marking starts with the
                            // full stored counts at the first day of this month that falls inside
                            // the cycle.
                            int cod_barra = hay_pastillas(dia, numero_mes, startOfMonth.get(Calendar.YEAR));
                            List<ImageView> variables_barra = variables_mes_barra.get(i);
                            ImageView variable_barra_img = variables_barra.get(j);

                            switch (cod_barra) {
                                case 1 : variable_barra_img.setImageResource(R.drawable.barra_pastilla);
                                    variable_barra_img.setVisibility(View.VISIBLE);
                                    break;
                                case 2: variable_barra_img.setImageResource(R.drawable.barra_ploma);
                                    variable_barra_img.setVisibility(View.VISIBLE);
                                    break;
                                default : variable_barra_img.setVisibility(View.INVISIBLE);
                                    break;
                            }

                            dia++;
                            primer_dia_mes = true;
                        } else {
                            if (primer_dia_mes) {

                                int cod_barra = hay_pastillas(dia, numero_mes, startOfMonth.get(Calendar.YEAR));
                                List<ImageView> variables_barra = variables_mes_barra.get(i);
                                ImageView variable_barra_img = variables_barra.get(j);

                                switch (cod_barra) {
                                    case 1 : variable_barra_img.setImageResource(R.drawable.barra_pastilla);
                                        variable_barra_img.setVisibility(View.VISIBLE);
                                        break;
                                    case 2: variable_barra_img.setImageResource(R.drawable.barra_ploma);
                                        variable_barra_img.setVisibility(View.VISIBLE);
                                        break;
                                    default : variable_barra_img.setVisibility(View.INVISIBLE);
                                        break;
                                }



                                TextView variable = variables.get(j);
                                variable.setText(dia + "");

                                dia++;
                            }
                        }
                        break;

                    default:
                        TextView variable = variables.get(j);
                        if (ultimo_dia_mes >= dia) {
                            int cod_barra = hay_pastillas(dia, numero_mes, startOfMonth.get(Calendar.YEAR));
                            List<ImageView> variables_barra = variables_mes_barra.get(i);
                            ImageView variable_barra_img = variables_barra.get(j);

                            switch (cod_barra) {
                                case 1 : variable_barra_img.setImageResource(R.drawable.barra_pastilla);
                                    variable_barra_img.setVisibility(View.VISIBLE);
                                    break;
                                case 2: variable_barra_img.setImageResource(R.drawable.barra_ploma);
                                    variable_barra_img.setVisibility(View.VISIBLE);
                                    break;
                                default : variable_barra_img.setVisibility(View.INVISIBLE);
                                    break;
                            }

                            variable.setText(dia + "");
                            dia++;
                        } else {
                            variable.setText("");
                        }
                        break;
                }

            }
        }

    }

    // Devuelve 1 si el dia lleva pastilla, 2 si lleva placebo y 0 si no lleva nada
    public int hay_pastillas(int dia, int mes, int anio) {
        // Stays 0 when setup is not done, when the day lies outside the cycle, when both counters
        // are used up, or when the date string fails to parse.
        int cod_salida = 0;

        try {
            // Builds an unpadded string such as 5/3/2024. When parsing, SimpleDateFormat accepts
            // one-digit values for dd and MM because the slashes separate the fields, and the
            // resulting Date is midnight of that day.
            String fecha_string_recibida = dia + "/" + mes + "/" + anio;
            SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
            Date fecha_recibida = formateador.parse(fecha_string_recibida);

            // Without setup no counter is touched, and every day returns 0.
            if (pastillero_config) {
                // SOLO SI LAS PASTILLAS ESTAN CONFIGURADAS

                if (fecha_recibida.after(fecha_inicio_pastillas)) {
                    // Taken together, the branches mark every day from the start to the end, both
                    // included. The equality checks cover the two bounds that after and before
                    // leave out.
                    if (fecha_recibida.before(fecha_fin_pastillas)) {
                        // Pill days are used before placebo days, one per call. With 21 pill days,
                        // 7 placebo days and a start of 11/03/2024 that was not moved, March 11 to
                        // 31 return 1 and use up all the pill days.
                        if (dias_pastillas >= 1) {
                            cod_salida = 1;
                            dias_pastillas--;
                        } else {
                            if (dias_placebo >= 1) {
                                cod_salida = 2;
                                dias_placebo--;
                            }
                        }
                    } else {
                        // Date.equals needs the same millisecond, so this check matches only when
                        // both dates are at the same time of day, as parsed dates at midnight are.
                        if(fecha_recibida.equals(fecha_fin_pastillas)){
                            if (dias_pastillas >= 1) {
                                cod_salida = 1;
                                dias_pastillas--;
                            } else {
                                if (dias_placebo >= 1) {
                                    cod_salida = 2;
                                    dias_placebo--;
                                }
                            }
                        }

                    }
                } else {
                    // The day is on or before the start here. Only an exact match with the start,
                    // or with the end, gets marked.
                    if(fecha_recibida.equals(fecha_inicio_pastillas)){
                        if (dias_pastillas >= 1) {
                            cod_salida = 1;
                            dias_pastillas--;
                        } else {
                            if (dias_placebo >= 1) {
                                cod_salida = 2;
                                dias_placebo--;
                            }
                        }
                    }else{
                        if(fecha_recibida.equals(fecha_fin_pastillas)){
                            if (dias_pastillas >= 1) {
                                cod_salida = 1;
                                dias_pastillas--;
                            } else {
                                if (dias_placebo >= 1) {
                                    cod_salida = 2;
                                    dias_placebo--;
                                }
                            }
                        }

                    }
                }
            }

        } catch (ParseException e) {
            // A parse failure is only printed, and the day keeps code 0.
            e.printStackTrace();
        }
        return cod_salida;
    }

    /**
     * Starts MenuInicial and finishes this activity, so Back from the new screen does not return
     * to this calendar.
     */
    public void irHome(View view) {

        Intent intent = new Intent(Pastillero.this, MenuInicial.class);
        startActivity(intent);
        finish();
    }

    public void irPastillero(View view) {
        // Ya se esta en el pastillero
    }

    /**
     * Starts Matronas and finishes this activity.
     */
    public void irMatronas(View view) {

        Intent intent = new Intent(Pastillero.this, Matronas.class);
        startActivity(intent);
        finish();
    }

    /**
     * Starts Cupones and finishes this activity.
     */
    public void irCupones(View view) {

        Intent intent = new Intent(Pastillero.this, Cupones.class);
        startActivity(intent);

        finish();
    }

    /**
     * Starts Mapa and finishes this activity.
     */
    public void irMapa(View view) {

        Intent intent = new Intent(Pastillero.this, Mapa.class);
        startActivity(intent);
        finish();
    }


    /**
     * Opens CrearNota without finishing, so this activity stays on the back stack and onResume
     * redraws the current month on return.
     */
    public void crearNota(View view) {
        Intent intent = new Intent(Pastillero.this, CrearNota.class);

        startActivity(intent);
    }

    /**
     * Opens ConfigurarPastillero without finishing. On return, onResume re-reads
     * pastillero_config, the stored cycle and the counters, so values saved there show without
     * restarting this screen.
     */
    public void cargarPastillero(View view) {
        Intent intent = new Intent(Pastillero.this, ConfigurarPastillero.class);

        startActivity(intent);
    }

    /**
     * Redraws the current month from the stored values and resets date to today, which takes the
     * grid back from any month reached with the arrows.
     */
    public void cargarCalendarioInicial(View view) {

        cargar_calendario_incial();
    }



}
