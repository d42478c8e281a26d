/*
 * Adapts a list of DatosMatronas to rows showing each question's number, text and date, reusing a
 * recycled row when the ListView offers one. Each getView call sets a fresh click listener. That
 * listener captures the row's item and starts DetallePreguntas with the question's id.
 */
package com.evridex.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evridex.app.DetallePreguntas;
import com.evridex.app.R;
import com.evridex.app.clases.DatosMatronas;

import java.util.ArrayList;

/**
 * List adapter for the user's questions to the midwife; a tap on a row opens its thread.
 */
public class AdapterListaMatronas extends BaseAdapter {

    protected Activity activity;
    /**
     * Held by reference; the owner must notify the ListView after changing it.
     */
    protected ArrayList<DatosMatronas> items;

    public AdapterListaMatronas(Activity activity, ArrayList<DatosMatronas> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row keeps its previous texts, so all three labels are overwritten below on
        // every call.
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inf.inflate(R.layout.detalle_lista_matronas, null);
        }
        final DatosMatronas pregunta = items.get(position);

        TextView txt_num_pregunta = (TextView) v.findViewById(R.id.txt_num_pregunta);
        // Appending "" makes the value a String, so the CharSequence overload of setText is the
        // one called.
        txt_num_pregunta.setText(pregunta.getNum_pregunta() + "");

        TextView txt_pregunta = (TextView) v.findViewById(R.id.txt_pregunta);
        txt_pregunta.setText(pregunta.getPregunta());

        TextView txt_fecha_pregunta = (TextView) v.findViewById(R.id.txt_fecha_pregunta);
        txt_fecha_pregunta.setText(pregunta.getFecha_pregunta());

        // DetallePreguntas reads id_pregunta with getString, so it goes as text.
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, DetallePreguntas.class);
                // The id sent here is getId_pregunta, not the number shown in the row.
                intent.putExtra("id_pregunta", String.valueOf(pregunta.getId_pregunta()));
                activity.startActivity(intent);
            }
        });

        return v;
    }

}
