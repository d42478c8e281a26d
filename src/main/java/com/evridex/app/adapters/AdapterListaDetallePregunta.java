/*
 * Adapter that renders a question thread as list rows, one per DatosMatronas item. A row's text
 * gets the prefix "YO:" when getRespuesta_matrona is "NO" (case-insensitive) and "MATRONA:"
 * otherwise, with the label in bold. The date line is rebuilt from fecha_pregunta. The constructor
 * keeps the caller's list itself, so clear and addAll change that list. Neither calls
 * notifyDataSetChanged, so the caller must call it for the view to refresh.
 */
package com.evridex.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evridex.app.R;
import com.evridex.app.clases.DatosMatronas;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdapterListaDetallePregunta extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<DatosMatronas> items;

    public AdapterListaDetallePregunta(Activity activity, ArrayList<DatosMatronas> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }

    public void addAll(ArrayList<DatosMatronas> category) {
        for (int i = 0; i < category.size(); i++) {
            items.add(category.get(i));
        }
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across clear or addAll.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        DatosMatronas pregunta = items.get(position);
        // A row is inflated only when none is recycled; otherwise the reused row's views are
        // overwritten below.
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inf.inflate(R.layout.detalle_lista_detalle_preguntas, null);

        }

        try{
            TextView txt_pregunta = (TextView) v.findViewById(R.id.txt_pregunta);

            if(pregunta.getRespuesta_matrona().equalsIgnoreCase("NO")) {
                SpannableStringBuilder str = new SpannableStringBuilder("YO:  "+pregunta.getPregunta());
                // The span covers the 3 characters of "YO:"; the two spaces and the question stay
                // plain.
                str.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txt_pregunta.setText(str);
            }
            else{
                SpannableStringBuilder str = new SpannableStringBuilder("MATRONA:  "+pregunta.getPregunta());
                // The span covers the 8 characters of "MATRONA:".
                str.setSpan(new StyleSpan(Typeface.BOLD), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txt_pregunta.setText(str);
            }

            // Mostramos la fecha de la pregunta
            SimpleDateFormat formateador = new SimpleDateFormat("yyyy-MM-dd");
            // fecha_pregunta is expected as a date, one space, then a time. parse reads the
            // leading year-month-day part, which is reprinted as day/month/year. The part after
            // the space, dato_fecha[1], goes on a second line indented by two spaces.
            Date fecha_pregunta = formateador.parse(pregunta.getFecha_pregunta());
            SimpleDateFormat formateador_2 = new SimpleDateFormat("dd/MM/yyyy");

            TextView txt_fecha_pregunta = (TextView) v.findViewById(R.id.txt_fecha_pregunta);
            String[] dato_fecha = pregunta.getFecha_pregunta().split(" ");
            txt_fecha_pregunta.setText(formateador_2.format(fecha_pregunta)+"\n  "+dato_fecha[1]);

        }
        catch(Exception e){
            // If the date does not parse, or the value has no space-separated second part, the
            // exception is logged and the row is returned with whatever text was set before the
            // failure.
            e.printStackTrace();
        }
        return v;
    }

}
