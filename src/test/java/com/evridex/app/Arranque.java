package com.evridex.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on its host: launches SplashScreen, lets its 3 s timer pass, opens the screen
 * it asked for, prints its name and saves it as target/arranque.png. Kept out of the test run;
 * README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        Intent siguiente = null;
        // Polls every 200 ms for up to 10 s, well past the 3 s timer, and stops at the first
        // intent.
        for (int i = 0; i < 50 && siguiente == null; i++) {
            Thread.sleep(200);
            siguiente = Ayudas.abierta(splash);
        }
        Class<? extends Activity> pantalla =
                Class.forName(siguiente.getComponent().getClassName()).asSubclass(Activity.class);
        // Built from the same intent, so any extras reach the opened screen.
        Activity activity = Robolectric.buildActivity(pantalla, siguiente).setup().get();
        System.out.println("Pantalla abierta: " + pantalla.getSimpleName());

        View decor = activity.getWindow().getDecorView();
        // Laid out at exactly 480 by 800 pixels, the size of the image.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap imagen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(imagen));
        // The target directory must already exist; the stream is closed even if compression fails.
        try (FileOutputStream salida = new FileOutputStream("target/arranque.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
    }
}
