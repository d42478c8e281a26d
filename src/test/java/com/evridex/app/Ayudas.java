package com.evridex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the tests share: waiting for the stand-in server, the user's taps, the stored profile. */
class Ayudas {

    /** Idles the main looper, where the network callbacks arrive, until the condition holds. */
    static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // At most 150 rounds of 100 ms, about 15 seconds, before the assertion below fails.
        for (int i = 0; i < 150 && !condicion.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        // Checks once more after the loop, so a condition met during the last round still passes.
        assertTrue("no llegó la respuesta esperada", condicion.getAsBoolean());
    }

    /**
     * Runs the step with the stand-in server out of reach: its certificate is not trusted then, so
     * each connection fails before any answer. Waits for the step's progress dialog to close.
     * Its test class runs with @ConscryptMode(OFF): the JVM's own TLS reads the trust store again
     * for each new client, where Conscrypt keeps the first one it read.
     */
    static void sinServidor(Runnable paso) throws InterruptedException {
        // Both values are kept so the finally block can put them back for the steps that follow.
        String almacen = System.getProperty("javax.net.ssl.trustStore");
        String clave = System.getProperty("javax.net.ssl.trustStorePassword");
        // The JVM's default store does not hold the server's certificate, so every TLS handshake
        // fails. "changeit" is that store's default password.
        System.setProperty("javax.net.ssl.trustStore", System.getProperty("java.home") + "/lib/security/cacerts");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        try {
            paso.run();
            // Read right after the step, so the latest dialog is the progress dialog the step
            // opened.
            final Dialog espera = ShadowDialog.getLatestDialog();
            esperar(() -> !espera.isShowing());
        } finally {
            System.setProperty("javax.net.ssl.trustStore", almacen);
            System.setProperty("javax.net.ssl.trustStorePassword", clave);
        }
    }

    /**
     * Tests seed and check the profile through this file, so its name must match the one the app
     * uses.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Preferencias_Musa", Context.MODE_PRIVATE);
    }

    /** The profile IngresarApp stores for a validated user of the stand-in server. */
    static void usuariaValidada(int id_usuaria) {
        // commit() writes synchronously, so the activity started next reads these values.
        prefs().edit().putBoolean("user_validado", true).putInt("id_usuaria", id_usuaria)
                .putString("nombre_completo", "Ana Pérez Soto").putString("rut", "12.345.678-5")
                .putString("email", "ana@correo.example").putString("nombre_farmacia", "CRUZ_VERDE")
                .putString("nombre_medicamento", "Anticonceptivo 21+7").putString("descuento", "30%")
                .commit();
    }

    /** Taps the button of the screen that shows this text. */
    static void tocar(Activity activity, String texto) {
        View boton = buscar(activity.getWindow().getDecorView(), texto);
        assertTrue("no hay botón " + texto, boton != null);
        boton.performClick();
    }

    private static View buscar(View vista, String texto) {
        // Only Buttons whose text matches exactly count. The search is depth-first, so the first
        // match in view order wins.
        if (vista instanceof Button && ((TextView) vista).getText().toString().equals(texto)) {
            return vista;
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                View encontrada = buscar(((ViewGroup) vista).getChildAt(i), texto);
                if (encontrada != null) {
                    return encontrada;
                }
            }
        }
        return null;
    }

    /** Taps the positive button of the dialog shown last; its handler runs on the main looper. */
    static void aceptarDialogo() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the handler before the caller checks its effects.
        ShadowLooper.idleMainLooper();
    }

    /** The screen the activity opened last, skipping permission requests. */
    static Intent abierta(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Intents with no component, like a permission request, are dropped. The result is null
        // once nothing else was started.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    static String pantalla(Intent intent) {
        // The short name of a class in the app's package starts with a dot: ".MenuInicial" gives
        // "MenuInicial". A null intent gives null.
        return intent == null ? null : intent.getComponent().getShortClassName().replace(".", "");
    }
}
