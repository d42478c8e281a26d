/*
 * Adapts a list of Notas to rows showing each note's correlativo value and title. getView reuses a
 * recycled row when the ListView supplies one, and it attaches no click listener.
 */
package com.evridex.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evridex.app.R;
import com.evridex.app.clases.Notas;

import java.util.ArrayList;

/**
 * List adapter for the stored notes, showing each note's position and title.
 */
public class AdapterListaNotas extends BaseAdapter {

    protected Activity activity;
    /**
     * Held by reference; the owner must notify the ListView after changing it.
     */
    protected ArrayList<Notas> items;

    public AdapterListaNotas(Activity activity, ArrayList<Notas> items) {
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
        // The position doubles as the item id, so ids change if the notes are reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A row is inflated only when none is recycled; both labels are rewritten on every call,
        // so old texts do not remain.
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inf.inflate(R.layout.detalle_lista_notas, null);
        }
        Notas nota = items.get(position);

        TextView txt_correlativo_nota = (TextView) v.findViewById(R.id.txt_correlativo_nota);
        // Appending "" makes the value a String, so the CharSequence overload of setText is the
        // one called.
        txt_correlativo_nota.setText(nota.getCorrelativo_nota() + "");

        TextView txt_titulo_nota = (TextView) v.findViewById(R.id.txt_titulo_nota);
        txt_titulo_nota.setText(nota.getTitulo_nota());

        return v;
    }

}
