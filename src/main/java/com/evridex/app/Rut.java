package com.evridex.app;

/**
 * Chilean RUT: a number and a check digit (0-9 or K) computed modulo 11 with the weights
 * 2, 3, 4, 5, 6, 7, 2, 3... from the right.
 */
public class Rut {

    /**
     * Accepts the RUT with or without dots and dash, and either case of k; empty or malformed
     * text is not valid.
     */
    public static boolean validar(String rut) {
        String limpio = limpiar(rut);
        // At least one digit, then a digit or K: "5" alone fails, "1-9" has the right shape.
        if (!limpio.matches("[0-9]+[0-9K]")) {
            return false;
        }
        String numero = limpio.substring(0, limpio.length() - 1);
        // 12345678: 8·2+7·3+6·4+5·5+4·6+3·7+2·2+1·3 = 138, 138 mod 11 = 6, 11−6 = 5, so
        // "12.345.678-5" is valid.
        return digitoVerificador(numero) == limpio.charAt(limpio.length() - 1);
    }

    /**
     * Dotted form with a dash and a capital K: "123456785" gives "12.345.678-5".
     */
    public static String formatear(String rut) {
        String limpio = limpiar(rut);
        // Expects text that passes validar; empty text throws here.
        String numero = limpio.substring(0, limpio.length() - 1);
        StringBuilder con_puntos = new StringBuilder();
        for (int i = 0; i < numero.length(); i++) {
            // A dot goes before each group of three counted from the right: 8 digits get dots
            // before indexes 2 and 5.
            if (i > 0 && (numero.length() - i) % 3 == 0) {
                con_puntos.append('.');
            }
            con_puntos.append(numero.charAt(i));
        }
        return con_puntos + "-" + limpio.charAt(limpio.length() - 1);
    }

    private static String limpiar(String rut) {
        // Dots and dashes are removed wherever they stand, not only at the separators.
        return rut.replace(".", "").replace("-", "").trim().toUpperCase();
    }

    private static char digitoVerificador(String numero) {
        int suma = 0;
        int peso = 2;
        for (int i = numero.length() - 1; i >= 0; i--) {
            suma += (numero.charAt(i) - '0') * peso;
            peso = (peso == 7) ? 2 : peso + 1;
        }
        // A sum that is a multiple of 11 gives 11, written '0'; 10 is written 'K'.
        int resto = 11 - (suma % 11);
        if (resto == 11) {
            return '0';
        }
        if (resto == 10) {
            return 'K';
        }
        return (char) ('0' + resto);
    }
}
