/*
 * Turns a broadcast into a status-bar reminder. It reads the reminder text and a tone index from
 * the intent extras, builds a back stack so that tapping the notification opens MenuInicial, and
 * posts a notification that plays the chosen raw tone with the default vibration and lights.
 */
package com.evridex.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

public class PastillasReceiver extends BroadcastReceiver {
    /**
     * Tones chosen by index: pos_tono_nota selects one, so it must lie between 0 and 3.
     */
    int demos[]={R.raw.demonstrative,R.raw.get_outta_here,R.raw.alarm_frenzy,R.raw.isnt_it};
    @Override
    public void onReceive(Context context, Intent intent){

        Intent notificationIntent = new Intent(context, MenuInicial.class);

        //RECIBIMOS PARAMETRO MENSAJE DEL RECORDATORIO
        Bundle extras = intent.getExtras();
        // These defaults apply when the intent has no extras: the title becomes "Recordatorio" and
        // index 0 plays the first tone.
        String mensaje_recordatorio = "";
        int pos_tono_nota = 0;
        if (extras != null) {
            mensaje_recordatorio = extras.getString("mensaje_recordatorio");
            // Bundle.getInt returns 0 when the key is absent, so a missing tone falls back to the
            // first entry.
            pos_tono_nota = extras.getInt("pos_tono_nota");
        }
        if(mensaje_recordatorio.equalsIgnoreCase(""))
            mensaje_recordatorio = "Recordatorio";

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MenuInicial.class);
        stackBuilder.addNextIntent(notificationIntent);
        Log.d("PASTILLAS", "DEBO NOTIFICAR!!!");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across reminders and
        // updates it in place.
        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        Notification notification = mBuilder
                .setContentTitle(mensaje_recordatorio)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSound(Uri.parse("android.resource://"+context.getPackageName()+"/"+demos[pos_tono_nota]))
                // Vibration and lights only: a default sound would replace the chosen tone.
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .build();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The id is fixed at 0, so each new reminder replaces the one still showing instead of
        // adding a second.
        notificationManager.notify(0, notification);
    }
}
