/*
 * Checks the midwife question screens against the server: the question list, writing a new
 * question, a question's thread with its deletion, and a reply to a thread. Screens that send text
 * first check for an empty message on the screen itself; each request is tried once through
 * sinServidor to see its failure toast and once normally, and a successful send or delete goes
 * back to the question list. Results are confirmed by reloading the list or the thread from the
 * server and reading each row's text and date through filas.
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

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/** Questions to the midwife, a new one, a thread and a reply, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MatronasTest {

    /** The texts of the list's rows once the server's answer has filled it. */
    private static String[] filas(Activity activity, int lista_id) throws InterruptedException {
        // The adapter appears only once the answer arrives; esperar fails the test if it never
        // does.
        final ListView lista = activity.findViewById(lista_id);
        esperar(() -> lista.getAdapter() != null);
        ListAdapter adapter = lista.getAdapter();
        String[] textos = new String[adapter.getCount()];
        for (int i = 0; i < textos.length; i++) {
            View fila = adapter.getView(i, null, lista);
            // Both row layouts read here, question list and thread, hold txt_pregunta and
            // txt_fecha_pregunta; text and date are joined by " | " for one-line comparisons.
            textos[i] = ((TextView) fila.findViewById(R.id.txt_pregunta)).getText() + " | "
                    + ((TextView) fila.findViewById(R.id.txt_fecha_pregunta)).getText();
        }
        return textos;
    }

    private static DetallePreguntas hilo(String id_pregunta) {
        // The question id travels as a String extra, and setup runs the whole lifecycle so the
        // thread starts loading at once.
        Intent intent = new Intent().putExtra("id_pregunta", id_pregunta);
        return Robolectric.buildActivity(DetallePreguntas.class, intent).setup().get();
    }

    /** Waits for the screen the answer opens, and the toast shown with it. */
    private static void vuelveAMatronas(final Activity activity) throws InterruptedException {
        esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // abierta consumes the intent, so each later call sees only screens started afterwards.
        assertEquals("Matronas", pantalla(abierta(activity)));
    }

    @Test
    public void matronasListaLasPreguntasYAbreSuHilo() throws Exception {
        Matronas sin_validar = Robolectric.setupActivity(Matronas.class);
        // With no stored profile the registration panel is shown.
        assertEquals(View.VISIBLE, sin_validar.findViewById(R.id.usuaria_no_regsitrada).getVisibility());

        usuariaValidada(1);
        // With no answer from the server the wait closes and the user is told.
        sinServidor(() -> Robolectric.setupActivity(Matronas.class));
        assertEquals("Fallo al descargar la información", ShadowToast.getTextOfLatestToast());

        Matronas activity = Robolectric.setupActivity(Matronas.class);
        // With a profile the panel is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.usuaria_no_regsitrada).getVisibility());
        // The list shows the server's date as received, with seconds; the thread screen reformats
        // it.
        assertEquals("¿Puedo tomar la pastilla con unas horas de atraso? | 2026-11-20 10:15:00",
                filas(activity, R.id.lista_preguntas)[0]);

        ListView lista = activity.findViewById(R.id.lista_preguntas);
        lista.getAdapter().getView(0, null, lista).performClick();
        Intent intent = abierta(activity);
        assertEquals("DetallePreguntas", pantalla(intent));
        // The row passes the question id as a String extra, the same form hilo uses.
        assertEquals("1", intent.getStringExtra("id_pregunta"));
    }

    @Test
    public void crearMensajeEnviaLaPreguntaALaMatrona() throws Exception {
        usuariaValidada(2);
        CrearMensaje activity = Robolectric.setupActivity(CrearMensaje.class);
        tocar(activity, "Enviar");
        // An empty message is caught on the screen, which makes the warning view visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.validador_datos).getVisibility());

        ((EditText) activity.findViewById(R.id.edit_mensaje_matronas)).setText("¿Puedo tomar antibióticos?");
        // The next tap sends again without retyping, so the text must still be in the field after
        // this failure.
        sinServidor(() -> tocar(activity, "Enviar"));
        assertEquals("Error al enviar mensaje", ShadowToast.getTextOfLatestToast());
        tocar(activity, "Enviar");
        vuelveAMatronas(activity);
        assertEquals("Consulta enviada correctamente", ShadowToast.getTextOfLatestToast());

        String[] preguntas = filas(Robolectric.setupActivity(Matronas.class), R.id.lista_preguntas);
        // The new question is expected last; split takes a regex, so the pipe is escaped, and
        // element 0 is the question text.
        assertEquals("¿Puedo tomar antibióticos?", preguntas[preguntas.length - 1].split(" \\| ")[0]);
    }

    @Test
    public void elHiloMuestraPreguntaYRespuestaYSePuedeBorrar() throws Exception {
        // hilo runs setup, so both the load and its failure happen inside sinServidor.
        sinServidor(() -> hilo("1"));
        assertEquals("Fallo al descargar la información", ShadowToast.getTextOfLatestToast());

        String[] hilo = filas(hilo("1"), R.id.lista_detalle_preguntas);
        // The thread prefixes each entry with its author and two spaces, and rewrites the date as
        // day/month/year with the time on a second line.
        assertEquals("YO:  ¿Puedo tomar la pastilla con unas horas de atraso? | 20/11/2026\n  10:15:00", hilo[0]);
        assertEquals("MATRONA:  Sí, si el atraso es menor a 12 horas tómala apenas lo recuerdes. | 20/11/2026\n  12:40:00",
                hilo[1]);

        DetallePreguntas activity = hilo("3");
        // Loaded first so the delete acts on a thread the screen has already shown.
        filas(activity, R.id.lista_detalle_preguntas);
        // The request is made when the dialog is accepted, so both steps stay inside sinServidor.
        sinServidor(() -> {
            tocar(activity, "Borrar");
            aceptarDialogo();
        });
        assertEquals("Fallo al borrar la información", ShadowToast.getTextOfLatestToast());
        tocar(activity, "Borrar");
        aceptarDialogo();
        vuelveAMatronas(activity);

        hilo("3");
        // Reloading the deleted thread brings a message worded differently from the network
        // failure seen at the start of this test.
        esperar(() -> "Error al descargar la información".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void responderAgregaLaRespuestaAlHilo() throws Exception {
        usuariaValidada(1);
        // The reply screen is given the question id and the assigned midwife's name as extras.
        Intent intent = new Intent().putExtra("id_pregunta", "1").putExtra("usuario_asig", "Matrona Carolina Díaz");
        ResponderMensaje activity = Robolectric.buildActivity(ResponderMensaje.class, intent).setup().get();
        tocar(activity, "Enviar");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.validador_datos).getVisibility());

        ((EditText) activity.findViewById(R.id.edit_mensaje_matronas)).setText("Gracias, así lo haré");
        sinServidor(() -> tocar(activity, "Enviar"));
        assertEquals("Error al enviar mensaje", ShadowToast.getTextOfLatestToast());
        tocar(activity, "Enviar");
        vuelveAMatronas(activity);

        String[] hilo = filas(hilo("1"), R.id.lista_detalle_preguntas);
        // The reply is added as the thread's last entry, under the user's YO: prefix.
        assertEquals("YO:  Gracias, así lo haré", hilo[hilo.length - 1].split(" \\| ")[0]);
    }
}
