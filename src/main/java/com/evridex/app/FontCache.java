package com.evridex.app;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Loads each font file of the assets once and keeps it by name.
 */
public class FontCache {

    /**
     * Static, so one cache serves every activity for the life of the process; Hashtable
     * synchronizes each call.
     */
    private static Hashtable<String, Typeface> fuentes = new Hashtable<String, Typeface>();

    /**
     * Returns null when there is no such asset, so the view keeps the default typeface.
     */
    public static Typeface getTypeface(String nombre, Context context) {
        // A failed load is not cached, so a later call with the same name tries again.
        Typeface fuente = fuentes.get(nombre);
        if (fuente == null) {
            try {
                fuente = Typeface.createFromAsset(context.getAssets(), nombre);
            } catch (Exception e) {
                return null;
            }
            fuentes.put(nombre, fuente);
        }
        return fuente;
    }
}
