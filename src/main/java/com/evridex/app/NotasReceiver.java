/*
 * Reads the note's title, text and tone index from the broadcast extras. It builds a notification
 * whose tap opens MenuInicial with its parent stack, then posts it. The notification id and the
 * request code are both ID_NOTIFICACION_NOTA. A later note alarm therefore replaces the
 * notification of an earlier one instead of adding another.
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

/**
 * Broadcast receiver for a note's alarm set by CrearNota: posts the note's title and text with
 * the tone chosen by "pos_tono_nota", opening MenuInicial.
 */
public class NotasReceiver extends BroadcastReceiver {
    /**
     * Same order as R.array.tonos_array and the demos of CrearNota.
     */
    int demos[]={R.raw.demonstrative,R.raw.get_outta_here,R.raw.alarm_frenzy,R.raw.isnt_it};

    /**
     * Id of the note notification, apart from the pill reminder's 0.
     */
    static final int ID_NOTIFICACION_NOTA = 1;

    @Override
    public void onReceive(Context context, Intent intent){

        // Target of the notification tap. TaskStackBuilder puts MenuInicial's declared parents
        // before it, so Back follows that hierarchy.
        Intent notificationIntent = new Intent(context, MenuInicial.class);

        Bundle extras = intent.getExtras();
        String titulo_nota = "";
        String texto_nota = "";
        // Fallbacks used when the broadcast carries no extras: an empty title and text, and the
        // first tone.
        int pos_tono_nota = 0;
        if (extras != null) {
            titulo_nota = extras.getString("titulo_nota");
            texto_nota = extras.getString("texto_nota");
            // getInt gives 0 when the key is absent. The value indexes demos, so it must be
            // between 0 and 3.
            pos_tono_nota = extras.getInt("pos_tono_nota");
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MenuInicial.class);
        stackBuilder.addNextIntent(notificationIntent);
        // The fixed request code and FLAG_UPDATE_CURRENT make every note share one PendingIntent.
        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(
                        ID_NOTIFICACION_NOTA,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        // setAutoCancel removes the notification when it is tapped. The android.resource URI plays
        // the raw resource chosen by pos_tono_nota. setDefaults takes only vibration and lights,
        // so the default sound does not override that tone.
        Notification notification = mBuilder
                .setContentTitle(titulo_nota)
                .setContentText(texto_nota)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSound(Uri.parse("android.resource://"+context.getPackageName()+"/"+demos[pos_tono_nota]))
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .build();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the id is always the same, this replaces any note notification still showing.
        notificationManager.notify(ID_NOTIFICACION_NOTA, notification);
    }
}
