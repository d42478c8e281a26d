/*
 * Fills the coupon detail layout from the intent extras and from two shared-preference values, the
 * pharmacy key and the discount. It then renders the coupon code through encodeAsBitmap into the
 * barcode image.
 */
package com.evridex.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Shows a single coupon from the intent extras, with a CODE_128 barcode drawn from the coupon's
 * code.
 */
public class DetalleCupon extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_detalle_cupon);
        SharedPreferences prefs = getSharedPreferences("Preferencias_Musa", Context.MODE_PRIVATE);
        String farmacia = prefs.getString("nombre_farmacia", "");
        String descuento = prefs.getString("descuento", "");

        // Without extras, every label stays an empty string. With extras but a missing key,
        // Bundle.getString returns null for that label.
        Bundle bundle = getIntent().getExtras();
        String usuaria = "", rut = "", medicamento = "", num_codigo = "", fecha_validez = "";
        if (bundle != null) {
            usuaria = bundle.getString("label_usuaria");
            rut = bundle.getString("label_rut");
            medicamento = bundle.getString("label_medicamento");
            num_codigo = bundle.getString("label_num_codigo");
            fecha_validez = bundle.getString("label_fecha_validez");
        }
        TextView label_usuaria = (TextView) findViewById(R.id.label_usuaria);
        label_usuaria.setText(usuaria);

        TextView label_rut = (TextView) findViewById(R.id.label_rut_usuaria);
        label_rut.setText(rut);

        TextView label_medicamento = (TextView) findViewById(R.id.label_medicamento);
        label_medicamento.setText(medicamento);

        TextView label_num_codigo = (TextView) findViewById(R.id.label_num_codigo);
        label_num_codigo.setText(num_codigo);

        TextView label_fecha_validez = (TextView) findViewById(R.id.label_fecha_validez);
        label_fecha_validez.setText(fecha_validez);

        TextView label_farmacia = (TextView) findViewById(R.id.label_farmacia);
        // Same case-insensitive key mapping as the coupon list. An unknown or empty key leaves the
        // layout's text.
        if (farmacia.equalsIgnoreCase("CRUZ_VERDE") == true)
            label_farmacia.setText("Cruz Verde");
        if (farmacia.equalsIgnoreCase("SALCOBRAND") == true)
            label_farmacia.setText("Salcobrand");
        if (farmacia.equalsIgnoreCase("AHUMADA") == true)
            label_farmacia.setText("Ahumada");


        TextView label_descuento = (TextView) findViewById(R.id.label_porcentaje);
        // An empty stored discount still shows the suffix, as " Dscto.".
        label_descuento.setText(descuento+" Dscto.");
        // A WriterException is only printed, and the image view keeps whatever the layout gave it.
        try {
            ImageView barCodeImageview = (ImageView) findViewById(R.id.img_bar_code_image);
            Bitmap bitmap = encodeAsBitmap(num_codigo);
            barCodeImageview.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }


    }

    /**
     * Encodes the text as an 800 by 300 CODE_128 matrix and copies each module into an ARGB_8888
     * bitmap: set modules become the black resource colour, the rest white. Returns null when the
     * writer rejects the content with an IllegalArgumentException.
     */
    Bitmap encodeAsBitmap(String contenido) throws WriterException {

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = null;
        Bitmap bitmap = null;
        try {
            result = writer.encode(contenido, BarcodeFormat.CODE_128, 800, 300, null);

        } catch (IllegalArgumentException e) {
            return bitmap;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        int color = 0;
        for (int y = 0; y < h; y++) {
            // The row offset maps the two-dimensional module (x, y) to index y*w + x in the flat
            // pixel array.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                color = result.get(x, y) ? getResources().getColor(R.color.black) : getResources().getColor(R.color.white);
                pixels[offset + x] = color;
            }
        }
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, 800, 0, 0, w, h);
        return bitmap;
    }
}
