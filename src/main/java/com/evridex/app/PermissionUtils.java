package com.evridex.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Helpers for the runtime location permission of the map.
 */
public class PermissionUtils {

    /**
     * True when the permission stands in the request with PERMISSION_GRANTED at the same index.
     */
    public static boolean isPermissionGranted(String[] permisos, int[] resultados, String permiso) {
        // permisos and resultados are parallel arrays; the first match decides, and an empty or
        // non-matching request gives false.
        for (int i = 0; i < permisos.length; i++) {
            if (permiso.equals(permisos[i])) {
                return resultados[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /**
     * Says that the location permission was denied; closes the activity when dismissed if asked.
     */
    public static class PermissionDeniedDialog extends DialogFragment {

        /**
         * Argument key for the choice to close the activity.
         */
        private static final String CERRAR_ACTIVIDAD = "cerrar_actividad";

        public static PermissionDeniedDialog newInstance(boolean finishActivity) {
            // Kept in the arguments, so the choice survives the fragment's recreation.
            Bundle argumentos = new Bundle();
            argumentos.putBoolean(CERRAR_ACTIVIDAD, finishActivity);
            PermissionDeniedDialog dialogo = new PermissionDeniedDialog();
            dialogo.setArguments(argumentos);
            return dialogo;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // OK has no listener; dismissing still runs onDismiss below.
            return new AlertDialog.Builder(getActivity())
                    .setMessage("Se denegó el permiso de ubicación, por lo que no se puede mostrar tu posición.")
                    .setPositiveButton("OK", null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // getActivity is null once the fragment is detached, so there is nothing to finish
            // then.
            if (getArguments().getBoolean(CERRAR_ACTIVIDAD) && getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
