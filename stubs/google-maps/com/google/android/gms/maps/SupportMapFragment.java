// Stand-in for the Google Maps client (com.google.android.gms.maps), which draws nothing without
// the Google Play services app that this host lacks. Compiled with the app; see README.md.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A plain area in place of the map; getMapAsync hands its GoogleMap to the callback through the
 * main looper, after the caller's onCreate has returned.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View area = new View(getContext());
        area.setBackgroundColor(Color.rgb(200, 230, 201));
        return area;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(getMap());
            }
        });
    }

    /** The map this fragment stands for, for a run to read. */
    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(getContext().getApplicationContext());
        }
        return map;
    }
}
