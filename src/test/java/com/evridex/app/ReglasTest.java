/*
 * Plain JUnit with no Android runtime. It checks Rut.validar and Rut.formatear on dotted, undotted
 * and dash-less input, and the day counting and adding in ManejadorFechas.
 */
package com.evridex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evridex.app.FuncionesUtiles.ManejadorFechas;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** The RUT and date rules that log in, the account form and the pill calendar rest on. */
public class ReglasTest {

    @Test
    public void rutValidaElDigitoYSeFormatea() {
        assertTrue(Rut.validar("12.345.678-5"));
        // Dots and the dash are optional, and a lowercase k is accepted as the check character.
        assertTrue(Rut.validar("123456785"));
        assertTrue(Rut.validar("10.000.013-k"));
        assertTrue(Rut.validar("11.111.111-1"));
        assertFalse(Rut.validar("12.345.678-4"));
        assertFalse(Rut.validar("10000013-0"));
        assertFalse(Rut.validar(""));
        assertFalse(Rut.validar("12a45678-5"));

        // Formatting groups the body by thousands with dots and puts a dash before the last
        // character. A 7-digit body gives "9.876.543-3" and a lowercase k becomes K.
        assertEquals("12.345.678-5", Rut.formatear("123456785"));
        assertEquals("12.345.678-5", Rut.formatear("12345678-5"));
        assertEquals("12.345.678-5", Rut.formatear("12.345.678-5"));
        assertEquals("9.876.543-3", Rut.formatear("98765433"));
        assertEquals("10.000.013-K", Rut.formatear("10000013k"));
    }

    @Test
    public void losDiasSeCuentanEnterosHaciaCero() throws Exception {
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Date ahora = formato.parse("12/12/2026 15:30");
        // The gap of 3.65 days back becomes -3, 0.65 back becomes 0, and 2.35 ahead becomes 2. The
        // fraction is dropped toward zero.
        assertEquals(-3, ManejadorFechas.diferenciasDeFechas(ahora, formato.parse("09/12/2026 00:00")));
        assertEquals(0, ManejadorFechas.diferenciasDeFechas(ahora, formato.parse("12/12/2026 00:00")));
        assertEquals(2, ManejadorFechas.diferenciasDeFechas(ahora, formato.parse("15/12/2026 00:00")));

        assertEquals(formato.parse("02/01/2027 15:30"), ManejadorFechas.sumarFechasDias(ahora, 21));
        // Thirty January plus 29 days is 28 February, with the time of day kept.
        assertEquals(formato.parse("28/02/2026 08:00"),
                ManejadorFechas.sumarFechasDias(formato.parse("30/01/2026 08:00"), 29));
    }
}
