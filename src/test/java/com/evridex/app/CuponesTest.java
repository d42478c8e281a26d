/*
 * Checks the coupon list screen, the coupon detail screen and the database helper that stores
 * coupons on the device. The list screen reads the profile written by usuariaValidada, loads
 * coupons from the server when created and shows their count against a limit of six; generating
 * one goes through a confirmation dialog and is then refused for twenty days. The detail screen
 * gets its coupon through the intent a list row starts, and its barcode image is decoded with
 * ZXing to prove it carries the code. The last test drives the helper directly on a writable
 * database, with no screen or server.
 */
package com.evridex.app;

import static com.evridex.app.Ayudas.abierta;
import static com.evridex.app.Ayudas.aceptarDialogo;
import static com.evridex.app.Ayudas.esperar;
import static com.evridex.app.Ayudas.pantalla;
import static com.evridex.app.Ayudas.sinServidor;
import static com.evridex.app.Ayudas.tocar;
import static com.evridex.app.Ayudas.usuariaValidada;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evridex.app.basedatos.BaseDeDatosSQLiteHelper;
import com.evridex.app.clases.DatosCupones;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Coupons from the stand-in server and a coupon's detail, and their rules. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CuponesTest {

    /**
     * Counter line of the form "Cupones generados: n/6"; the waits below compare it whole.
     */
    private static String texto(Cupones activity) {
        return ((TextView) activity.findViewById(R.id.texto_cupones)).getText().toString();
    }

    /**
     * The adapter is set only once the server's answer arrives, so callers check it for null
     * first.
     */
    private static ListView lista(Cupones activity) {
        return activity.findViewById(R.id.lista_cupones);
    }

    @Test
    public void generarUnCuponLoListaYElSiguienteEsperaVeinteDias() throws Exception {
        // User 2 starts with no coupons on the server, which the 0/6 below depends on.
        usuariaValidada(2);
        // With no answer from the server the wait closes and the user is told.
        sinServidor(() -> Robolectric.setupActivity(Cupones.class));
        assertEquals("Fallo al descargar la información", ShadowToast.getTextOfLatestToast());

        final Cupones activity = Robolectric.setupActivity(Cupones.class);
        esperar(() -> texto(activity).equals("Cupones generados: 0/6"));
        // Both the tap and the dialog's acceptance run inside sinServidor, since the request is
        // made only when the positive button is pressed.
        sinServidor(() -> {
            tocar(activity, "Generar cupón");
            aceptarDialogo();
        });
        assertEquals("Fallo al descargar la información", ShadowToast.getTextOfLatestToast());
        // A failed generation must leave the count where it was.
        assertEquals("Cupones generados: 0/6", texto(activity));

        tocar(activity, "Generar cupón");
        aceptarDialogo();
        esperar(() -> texto(activity).equals("Cupones generados: 1/6"));
        assertEquals(1, lista(activity).getAdapter().getCount());
        // The screen also keeps the new coupon in the DB_Musa database, version 1, which the same
        // helper reads back here.
        BaseDeDatosSQLiteHelper usdbh = new BaseDeDatosSQLiteHelper(activity, "DB_Musa", null, 1);
        assertEquals(1, usdbh.listar_cupones(usdbh.getReadableDatabase()).size());

        // Right after a success the screen refuses at once with the remaining days, 20 of 20, and
        // opens no dialog, so no aceptarDialogo follows.
        tocar(activity, "Generar cupón");
        assertEquals("Recuerda que la generación de cupones se activa cada 20 días. Quedan 20 días",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void elDetalleMuestraElCuponYSuCodigoDeBarras() throws Exception {
        usuariaValidada(1);
        final Cupones cupones = Robolectric.setupActivity(Cupones.class);
        // User 1 already has coupons; the adapter must exist and hold at least one row before its
        // first row is clicked.
        esperar(() -> lista(cupones).getAdapter() != null && lista(cupones).getAdapter().getCount() > 0);
        // The row view is built from the adapter and clicked directly, so its own click handler
        // starts the detail screen.
        lista(cupones).getAdapter().getView(0, null, lista(cupones)).performClick();
        Intent intent = abierta(cupones);
        assertEquals("DetalleCupon", pantalla(intent));

        // The captured intent is handed to the new activity so it receives whatever extras the row
        // put in it.
        DetalleCupon activity = Robolectric.buildActivity(DetalleCupon.class, intent).setup().get();
        int[] etiquetas = {R.id.label_usuaria, R.id.label_rut_usuaria, R.id.label_num_codigo,
                R.id.label_fecha_validez, R.id.label_farmacia, R.id.label_porcentaje};
        StringBuilder textos = new StringBuilder();
        for (int etiqueta : etiquetas) {
            textos.append(((TextView) activity.findViewById(etiqueta)).getText()).append('|');
        }
        // Joined with '|' so one assertion shows every label: the user's name and RUT match the
        // stored profile, the code and date belong to the coupon, and the discount label gains a
        // suffix.
        assertEquals("Ana Pérez Soto|12.345.678-5|CUP0777|2026-12-01|Cruz Verde|30% Dscto.|", textos.toString());

        // The barcode a pharmacy scans reads as the coupon's code.
        Bitmap barras = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_bar_code_image)).getDrawable()).getBitmap();
        int[] pixeles = new int[barras.getWidth() * barras.getHeight()];
        // Copies all pixels row by row, with a stride equal to the width, into the layout
        // RGBLuminanceSource expects.
        barras.getPixels(pixeles, 0, barras.getWidth(), 0, 0, barras.getWidth(), barras.getHeight());
        BinaryBitmap imagen = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(barras.getWidth(), barras.getHeight(), pixeles)));
        // MultiFormatReader tries the barcode formats it supports and throws when none is found,
        // which fails the test.
        assertEquals("CUP0777", new MultiFormatReader().decode(imagen).getText());
    }

    @Test
    public void sinValidarSeVeElRegistroYUnErrorDelServidorSeMuestra() throws Exception {
        // No profile is stored, so the screen shows its registration panel.
        Cupones sin_validar = Robolectric.setupActivity(Cupones.class);
        assertEquals(View.VISIBLE, sin_validar.findViewById(R.id.usuaria_no_regsitrada).getVisibility());
        tocar(sin_validar, "Registrarme");
        assertEquals("CrearCuenta", pantalla(abierta(sin_validar)));

        // An id the server does not know: the screen shows the server's own error text, which
        // differs from the network failure message.
        usuariaValidada(99);
        Robolectric.setupActivity(Cupones.class);
        esperar(() -> "Usuaria no encontrada".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void guardarCuponesInsertaOActualizaYListarOrdenaPorValidez() {
        BaseDeDatosSQLiteHelper usdbh = new BaseDeDatosSQLiteHelper(RuntimeEnvironment.getApplication(), "DB_Musa", null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        // Three writes over two codes: the third reuses code B with a new state, date and number.
        usdbh.guardar_cupones(db, "B", "DISPONIBLE", 0, "2026-12-20", "M", "Ana", 2, "1-9");
        usdbh.guardar_cupones(db, "A", "DISPONIBLE", 0, "2026-11-20", "M", "Ana", 1, "1-9");
        usdbh.guardar_cupones(db, "B", "USADO", 1, "2027-01-05", "M", "Ana", 3, "1-9");

        ArrayList<DatosCupones> lista = usdbh.listar_cupones(db);
        // Two rows remain, so a second write for an existing code updates that row instead of
        // adding one.
        assertEquals(2, lista.size());
        // Ordered by validity date ascending: A (2026-11-20) comes before B, whose date became
        // 2027-01-05 with its second write.
        assertEquals("A 2026-11-20 1", lista.get(0).getCodigo_descuento() + " " + lista.get(0).getFecha_validez()
                + " " + lista.get(0).getNum_cupon());
        assertEquals("B 2027-01-05 3 true", lista.get(1).getCodigo_descuento() + " " + lista.get(1).getFecha_validez()
                + " " + lista.get(1).getNum_cupon() + " " + lista.get(1).isExpirado());

        // The list shows the state a coupon was last given.
        usdbh.actualizar_estado_cupon(db, "A", "USADO", 1);
        // A is still first, because changing its state leaves its date alone.
        DatosCupones usado = usdbh.listar_cupones(db).get(0);
        // isExpirado reads true once the state is USADO with 1 as the next argument, whether
        // written through guardar_cupones or actualizar_estado_cupon.
        assertEquals("USADO true", usado.getEstado() + " " + usado.isExpirado());
    }
}
