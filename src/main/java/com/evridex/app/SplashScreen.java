/*
 * Shows a full-screen splash for three seconds, then opens MenuInicial when the stored
 * user_validado flag is true, or Introduccion otherwise, and closes itself. If INTERNET is not
 * granted it requests the permission, but the timer is scheduled whatever the answer.
 */
package com.evridex.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends Activity {

    private static final long SPLASH_SCREEN_DELAY = 3000;
    /**
     * Request code that is sent with the INTERNET permission request.
     */
    private static final int MY_PERMISSION_INTERNET = 3;
    SharedPreferences prefs = null;
    Timer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);

        prefs = getSharedPreferences("Preferencias_Musa", Context.MODE_PRIVATE);

        // Verificamos el permiso de acceso a internet
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.INTERNET},
                        MY_PERMISSION_INTERNET);
        }

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The flag is read when the delay expires, not at creation. It defaults to false,
                // so a first run with no stored flag goes to Introduccion.
                boolean user_validado = prefs.getBoolean("user_validado",false);
                Intent mainIntent;
                if(user_validado)
                    mainIntent = new Intent().setClass(SplashScreen.this, MenuInicial.class);
                else
                    mainIntent = new Intent().setClass(SplashScreen.this, Introduccion.class);
                startActivity(mainIntent);
                finish();
            }
        };
        // The Timer runs the task on its own background thread after SPLASH_SCREEN_DELAY, which is
        // 3000 ms.
        timer = new Timer();
        timer.schedule(task, SPLASH_SCREEN_DELAY);
    }

    /**
     * Leaving the splash during the delay, with Back, cancels the pending start of the next screen.
     */
    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }
}
