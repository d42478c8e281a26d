/*
 * Drives the account screens through their views as a user would: fields are filled, buttons are
 * found by their text and tapped, and each result is read from the started intent, the latest
 * toast and the stored preferences. Where a flow reaches the server it is checked for refused
 * input, for the server out of reach through sinServidor, and for a normal answer. Preferences and
 * started intents are inspected after the network callback has run, which is why the waits poll
 * rather than assert at once.
 */
package com.evridex.app;

import static com.evridex.app.Ayudas.abierta;
import static com.evridex.app.Ayudas.esperar;
import static com.evridex.app.Ayudas.pantalla;
import static com.evridex.app.Ayudas.prefs;
import static com.evridex.app.Ayudas.sinServidor;
import static com.evridex.app.Ayudas.tocar;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/** Log in, forgotten password and a new account, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CuentaTest {

    /**
     * Opens a fresh login screen on every call, so one test can log in several times without
     * leftover field text.
     */
    private IngresarApp ingresar(String rut, String password) {
        IngresarApp activity = Robolectric.setupActivity(IngresarApp.class);
        EditText edit_rut = activity.findViewById(R.id.edit_rut);
        edit_rut.setText(rut);
        // Setting the text alone does not validate the RUT; the screen checks and formats it when
        // the field loses focus, so the listener is called by hand with hasFocus false. A valid
        // RUT is rewritten with dots and a dash, and an invalid one raises a toast and empties the
        // field.
        edit_rut.getOnFocusChangeListener().onFocusChange(edit_rut, false);
        ((EditText) activity.findViewById(R.id.edit_contrasena)).setText(password);
        return activity;
    }

    @Test
    public void ingresarGuardaElPerfilYAbreElMenu() throws Exception {
        // Digits only, with no separators: the focus-loss step must turn 123456785 into
        // 12.345.678-5, as the next assertion checks.
        final IngresarApp activity = ingresar("123456785", "clave123");
        assertEquals("12.345.678-5", ((EditText) activity.findViewById(R.id.edit_rut)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ok_rut).getVisibility());

        tocar(activity, "Ingresar");
        // peekNextStartedActivity leaves the intent queued, so abierta can still take it
        // afterwards; polling with getNextStartedActivity here would consume it.
        esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals("MenuInicial", pantalla(abierta(activity)));
        // A successful login writes the profile from the server's answer; id 1 and the pharmacy
        // chain come from that answer, not from anything typed.
        assertEquals(true, prefs().getBoolean("user_validado", false));
        assertEquals(1, prefs().getInt("id_usuaria", 0));
        assertEquals("Ana Pérez Soto", prefs().getString("nombre_completo", ""));
        assertEquals("CRUZ_VERDE", prefs().getString("nombre_farmacia", ""));
    }

    @Test
    public void ingresarConErroresMuestraElAviso() throws Exception {
        // The check digit is wrong here, so the focus-loss step alone rejects it before any tap.
        IngresarApp activity = ingresar("12.345.678-9", "clave123");
        assertEquals("Rut invalido", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) activity.findViewById(R.id.edit_rut)).getText().toString());

        activity = ingresar("12.345.678-5", "otra");
        tocar(activity, "Ingresar");
        // The refusal reaches the toast only after the network callback runs, hence the wait
        // instead of a direct assertion.
        esperar(() -> "Rut o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, prefs().getBoolean("user_validado", false));

        // With no answer from the server the wait closes and the user is told.
        final IngresarApp sin_respuesta = ingresar("12.345.678-5", "clave123");
        // sinServidor also waits for the progress dialog opened by the tap to close, so the toast
        // checked next is the one from the failed request.
        sinServidor(() -> tocar(sin_respuesta, "Ingresar"));
        assertEquals("Error al ingresar", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void olvideContrasenaMuestraElMensajeYVuelveALaIntroduccion() throws Exception {
        // The password is left empty: recovering it needs only the RUT.
        final IngresarApp activity = ingresar("12.345.678-5", "");
        sinServidor(() -> tocar(activity, "Olvidé mi contraseña"));
        assertEquals("Error al recuperar tu contraseña", ShadowToast.getTextOfLatestToast());

        // The second tap reaches the server; success opens the introduction screen and names the
        // stored email in the toast.
        tocar(activity, "Olvidé mi contraseña");
        esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals("Introduccion", pantalla(abierta(activity)));
        assertEquals("Te enviamos tu contraseña a ana@correo.example", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void crearCuentaRegistraYLlevaAIngresar() throws Exception {
        final CrearCuenta activity = Robolectric.setupActivity(CrearCuenta.class);
        // Tapped with every field empty, so the form is rejected on the screen before the RUT is
        // looked at.
        tocar(activity, "Crear cuenta");
        assertEquals("Debe completar todos los datos", ShadowToast.getTextOfLatestToast());

        int[] campos = {R.id.edit_contrasena, R.id.edit_nombre_completo, R.id.edit_email, R.id.edit_medicamento,
                R.id.edit_rut_medico, R.id.edit_region, R.id.edit_comuna};
        // Every field but the RUT gets the same text, so the new account's password is also
        // "dato", which the login at the end relies on.
        for (int campo : campos) {
            ((EditText) activity.findViewById(campo)).setText("dato");
        }
        EditText edit_rut = activity.findViewById(R.id.edit_rut);
        // On this screen the RUT is checked on the tap, not on focus loss, so no listener is
        // called; the last digit here does not match.
        edit_rut.setText("11.111.111-2");
        tocar(activity, "Crear cuenta");
        assertEquals("Rut invalido", ShadowToast.getTextOfLatestToast());

        edit_rut.setText("11.111.111-1");
        sinServidor(() -> tocar(activity, "Crear cuenta"));
        assertEquals("Error al crear la cuenta", ShadowToast.getTextOfLatestToast());
        // Same form, now with the server reachable: it creates the account and sends the user to
        // the login screen.
        tocar(activity, "Crear cuenta");
        esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("IngresarApp", pantalla(abierta(activity)));
        assertEquals("Cuenta creada, ya puedes ingresar", ShadowToast.getTextOfLatestToast());

        // The new account logs in.
        final IngresarApp ingreso = ingresar("11.111.111-1", "dato");
        // Logging in with the RUT and password just registered only works if the server kept the
        // account from the earlier request.
        tocar(ingreso, "Ingresar");
        esperar(() -> shadowOf(ingreso).peekNextStartedActivity() != null);
        assertEquals("MenuInicial", pantalla(abierta(ingreso)));
    }
}
