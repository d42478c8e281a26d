/*
 * Adapter for the start-screen list of MensajeInicio entries. Each row shows the entry's text and
 * an icon chosen by its tipo. A tipo of "mensaje" (case-insensitive) gets the message icon and
 * opens Matronas; any other tipo gets the coupon icon and opens Cupones. The same navigation is
 * attached to the row's btn_ver view and to the whole row. The caller's list is held directly, and
 * clear and addAll do not notify the list view.
 */
package com.evridex.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evridex.app.Cupones;
import com.evridex.app.Matronas;
import com.evridex.app.R;
import com.evridex.app.clases.MensajeInicio;

import java.util.ArrayList;

public class AdapterListaMensajesInicio extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<MensajeInicio> items;

    public AdapterListaMensajesInicio(Activity activity, ArrayList<MensajeInicio> items) {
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

    public void addAll(ArrayList<MensajeInicio> category) {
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
        // The position serves as the id, so ids change whenever the list is cleared or refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused as it is; its text, icon and both listeners are all reset
        // below, so nothing from the previous item remains.
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inf.inflate(R.layout.detalle_lista_inicial, null);

        }
        // The item is final so the click listeners capture this row's entry. Because the listeners
        // are replaced on every bind, a recycled row always navigates for its current item.
        final MensajeInicio mensajeinicio = items.get(position);

        TextView txt_mensaje = (TextView) v.findViewById(R.id.txt_mensaje);
        txt_mensaje.setText(mensajeinicio.getTexto());

        ImageView imagen_tipo_mensaje = (ImageView) v.findViewById(R.id.imagen_tipo_mensaje);
        if(mensajeinicio.getTipo().equalsIgnoreCase("mensaje"))
            imagen_tipo_mensaje.setImageResource(R.drawable.icono_mensaje);
        else
            imagen_tipo_mensaje.setImageResource(R.drawable.icono_cupon);

        TextView btn_ver = (TextView) v.findViewById(R.id.btn_ver);
        // btn_ver has its own listener, so a tap on it is handled here rather than by the row
        // listener below.
        btn_ver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mensajeinicio.getTipo().equalsIgnoreCase("mensaje")){
                    // The view's context is the activity whose inflater built the row, so the
                    // intent needs no NEW_TASK flag.
                    Intent mainIntent = new Intent().setClass(v.getContext(), Matronas.class);
                    v.getContext().startActivity(mainIntent);
                }
                else{
                    Intent mainIntent = new Intent().setClass(v.getContext(), Cupones.class);
                    v.getContext().startActivity(mainIntent);
                }

            }
        });

        // The row listener repeats the button's logic, so a tap anywhere on the row goes to the
        // same screen.
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mensajeinicio.getTipo().equalsIgnoreCase("mensaje")){
                    Intent mainIntent = new Intent().setClass(v.getContext(), Matronas.class);
                    v.getContext().startActivity(mainIntent);
                }
                else{
                    Intent mainIntent = new Intent().setClass(v.getContext(), Cupones.class);
                    v.getContext().startActivity(mainIntent);
                }
            }
        });

        return v;
    }

}
