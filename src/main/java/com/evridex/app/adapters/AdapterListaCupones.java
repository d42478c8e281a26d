/*
 * Backs a ListView with a list of DatosCupones, using each position as both index and item id.
 * getView reuses a recycled row when it is given one and fills four labels from the coupon. It
 * also attaches a click listener that starts DetalleCupon with five of the coupon's fields as
 * extras.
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

import com.evridex.app.DetalleCupon;
import com.evridex.app.R;
import com.evridex.app.clases.DatosCupones;

import java.util.ArrayList;

/**
 * List adapter for the stored coupons; a tap on a row opens DetalleCupon with that coupon.
 */
public class AdapterListaCupones extends BaseAdapter {

    protected Activity activity;
    /**
     * The list is held by reference, so changes made by the owner appear only after the ListView
     * is told that the data changed.
     */
    protected ArrayList<DatosCupones> items;

    public AdapterListaCupones(Activity activity, ArrayList<DatosCupones> items) {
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
        // Because the position serves as the id, ids follow the rows' order, not the coupons
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A row is inflated only when no recycled row is offered. A recycled row still holds its
        // old texts, so every label below must be set on each call.
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the layout root's own layout parameters are dropped, and the
            // ListView applies its defaults.
            v = inf.inflate(R.layout.detalle_lista_cupones, null);
        }
        final DatosCupones cupon = items.get(position);

        TextView txt_medicamento = (TextView) v.findViewById(R.id.txt_medicamento);
        txt_medicamento.setText(cupon.getMedicamento());

        TextView txt_num_cupon = (TextView) v.findViewById(R.id.txt_num_cupon);
        // For example, coupon number 15 shows as "Cupón N° 15".
        txt_num_cupon.setText("Cupón N° " + cupon.getNum_cupon());

        TextView txt_fecha_validez = (TextView) v.findViewById(R.id.txt_fecha_validez);
        txt_fecha_validez.setText("Válido hasta " + cupon.getFecha_validez());

        TextView txt_estado = (TextView) v.findViewById(R.id.txt_estado);
        txt_estado.setText(cupon.getEstado());

        // The extras are the keys DetalleCupon reads.
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, DetalleCupon.class);
                intent.putExtra("label_usuaria", cupon.getNombre_usuaria());
                intent.putExtra("label_rut", cupon.getRut_usuaria());
                intent.putExtra("label_medicamento", cupon.getMedicamento());
                // The detail screen gets the discount code, which is a different field from the
                // coupon number shown in the list.
                intent.putExtra("label_num_codigo", cupon.getCodigo_descuento());
                intent.putExtra("label_fecha_validez", cupon.getFecha_validez());
                activity.startActivity(intent);
            }
        });

        return v;
    }

}
