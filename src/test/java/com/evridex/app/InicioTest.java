/*
 * Covers the screens that work without the server: the splash's choice of next screen, the
 * introduction's three buttons, the home feed read from the local database, the section bar shared
 * by ten screens, and the custom title view's font. Each case builds a fresh activity and
 * identifies the screen it started by the short class name that abierta and pantalla extract from
 * the next started intent. The class never calls sinServidor and keeps the default Conscrypt
 * setting.
 */
package com.evridex.app;

import static com.evridex.app.Ayudas.abierta;
import static com.evridex.app.Ayudas.pantalla;
import static com.evridex.app.Ayudas.prefs;
import static com.evridex.app.Ayudas.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evridex.app.basedatos.BaseDeDatosSQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The start, the welcome, the home feed, the section bar and the titles. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    /**
     * The next screen is not expected at once, so this polls up to 50 times at 200 ms, about ten
     * seconds, and returns null when nothing was started.
     */
    private String trasElSplash() throws InterruptedException {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        Intent siguiente = null;
        for (int i = 0; i < 50 && siguiente == null; i++) {
            Thread.sleep(200);
            // abierta skips intents without a component, so a permission request does not count as
            // the next screen.
            siguiente = abierta(splash);
        }
        return pantalla(siguiente);
    }

    @Test
    public void elSplashLlevaSegunLaValidacion() throws Exception {
        assertEquals("Introduccion", trasElSplash());
        // commit writes synchronously, so the flag is stored before the second splash reads it.
        prefs().edit().putBoolean("user_validado", true).commit();
        assertEquals("MenuInicial", trasElSplash());
    }

    @Test
    public void laIntroduccionOfreceTresCaminos() {
        String[][] caminos = {{"Ingresar", "IngresarApp"}, {"Crear cuenta", "CrearCuenta"},
                {"Continuar sin cuenta", "MenuInicial"}};
        for (String[] camino : caminos) {
            // A fresh introduction for each button, because the previous one may already have
            // started a screen or finished.
            Introduccion activity = Robolectric.setupActivity(Introduccion.class);
            tocar(activity, camino[0]);
            assertEquals(camino[1], pantalla(abierta(activity)));
        }
    }

    @Test
    public void elMenuListaLosMensajesMasNuevosPrimero() {
        SQLiteDatabase db = new BaseDeDatosSQLiteHelper(RuntimeEnvironment.getApplication(), "DB_Musa", null, 1)
                .getWritableDatabase();
        // Inserted oldest first; the feed must reverse them and put the newest date on top.
        String[][] filas = {{"2026-12-01", "Tu cupón está listo", "cupon"},
                {"2026-12-10", "La matrona respondió", "mensaje"}};
        for (String[] fila : filas) {
            ContentValues valores = new ContentValues();
            valores.put("fecha", fila[0]);
            valores.put("texto", fila[1]);
            valores.put("tipo_mensaje", fila[2]);
            // Written straight into the MensajesIncio table of the same DB_Musa database the menu
            // reads when it starts.
            db.insert("MensajesIncio", null, valores);
        }

        MenuInicial activity = Robolectric.setupActivity(MenuInicial.class);
        ListView lista = activity.findViewById(R.id.lista_mensajes);
        // Rows are built through the adapter with no recycled view, so no layout pass or scrolling
        // is needed.
        View primera = lista.getAdapter().getView(0, null, lista);
        View segunda = lista.getAdapter().getView(1, null, lista);
        assertEquals("La matrona respondió", ((TextView) primera.findViewById(R.id.txt_mensaje)).getText().toString());

        // The newer row, of type mensaje, opens the midwife screen when the row itself is tapped;
        // the older one, of type cupon, opens coupons from its own button.
        primera.performClick();
        assertEquals("Matronas", pantalla(abierta(activity)));
        segunda.findViewById(R.id.btn_ver).performClick();
        assertEquals("Cupones", pantalla(abierta(activity)));
        tocar(activity, "Mis notas");
        assertEquals("ListarNotas", pantalla(abierta(activity)));
    }

    @Test
    public void laBarraDeSeccionesAbreCadaSeccionYCierraLaPantalla() {
        // Gives every media source a one-second clip with no preparation delay, so any screen on
        // the bar that starts a MediaPlayer can load one.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Each screen with the bar, and the section whose button leaves it where it is.
        Object[][] pantallas = {{MenuInicial.class, "MenuInicial"}, {Pastillero.class, "Pastillero"},
                {CrearNota.class, ""}, {ListarNotas.class, ""}, {Cupones.class, "Cupones"},
                {Matronas.class, ""}, {CrearMensaje.class, "Matronas"}, {DetallePreguntas.class, ""},
                {ResponderMensaje.class, ""}, {Mapa.class, "Mapa"}};
        // Each button's text and the screen it must open.
        String[][] secciones = {{"Inicio", "MenuInicial"}, {"Pastillero", "Pastillero"},
                {"Matronas", "Matronas"}, {"Cupones", "Cupones"}, {"Mapa", "Mapa"}};
        for (Object[] pantalla : pantallas) {
            for (String[] seccion : secciones) {
                // A new activity for every pair, since a successful tap finishes the screen: ten
                // screens by five sections, fifty cases.
                Activity activity = Robolectric.setupActivity(((Class<?>) pantalla[0]).asSubclass(Activity.class));
                tocar(activity, seccion[0]);
                Intent intent = abierta(activity);
                // Names the screen and the button in a failure message.
                String donde = pantalla[0] + " " + seccion[0];
                // The button for the section listed beside the screen starts nothing; any other
                // button opens its section and closes the current screen.
                if (seccion[1].equals(pantalla[1])) {
                    assertNull(donde, intent);
                } else {
                    assertEquals(donde, seccion[1], pantalla(intent));
                    assertTrue(donde, activity.isFinishing());
                }
            }
        }
    }

    @Test
    public void losTitulosUsanLaFuenteDeSuNombre() {
        Introduccion activity = Robolectric.setupActivity(Introduccion.class);
        // The layout's root is the first child of the content frame, and its own first child is
        // the title view checked here.
        ViewGroup raiz = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Typeface fuente = FontCache.getTypeface("DINNextLTPro-Regular.otf", activity);
        assertNotNull(fuente);
        // assertSame rather than assertEquals: the title must hold the very Typeface instance
        // FontCache returns for this file, which shows the view took its font from the same cache.
        assertSame(fuente, ((FuentePersonalizadaTextView) raiz.getChildAt(0)).getTypeface());

        // Declared without a font name, it keeps the default typeface.
        FuentePersonalizadaTextView sin_nombre = new FuentePersonalizadaTextView(activity,
                Robolectric.buildAttributeSet().build());
        // An empty attribute set carries no font name, so the view must not end up with the cached
        // font.
        assertNotSame(fuente, sin_nombre.getTypeface());
    }
}
