package com.evridex.app.FuncionesUtiles;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic for the pill calendar.
 */
public class ManejadorFechas {

    /**
     * A fixed 24-hour day: across a daylight-saving change a 23-hour span counts as 0 days.
     */
    private static final long MILISEGUNDOS_DIA = 24 * 60 * 60 * 1000;

    /**
     * Whole days from desde to hasta (hasta minus desde), truncated toward zero: a hasta 3 days
     * and some hours before desde gives -3.
     */
    public static int diferenciasDeFechas(Date desde, Date hasta) {
        return (int) ((hasta.getTime() - desde.getTime()) / MILISEGUNDOS_DIA);
    }

    /**
     * The same date, so many days later.
     */
    public static Date sumarFechasDias(Date fecha, int dias) {
        // Calendar keeps the time of day and rolls the month: 30 January plus 3 days is 2
        // February.
        Calendar cal = Calendar.getInstance();
        cal.setTime(fecha);
        cal.add(Calendar.DAY_OF_MONTH, dias);
        return cal.getTime();
    }
}
