/*
 * Each public method is a click handler that starts one activity. The login and sign-up screens
 * open on top of this one, so Back returns here.
 */
package com.evridex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Welcome screen for a user not validated: log in, create an account or go on without one.
 */
public class Introduccion extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_introduccion);
    }

    public void irIngresar(View view){
        Intent intent = new Intent(this, IngresarApp.class);
        startActivity(intent);
    }

    public void irCrearCuenta(View view){
        Intent intent = new Intent(this, CrearCuenta.class);
        startActivity(intent);
    }

    /**
     * finish() drops the welcome screen from the stack, so Back from MenuInicial does not come
     * back to it.
     */
    public void irMenuInicial(View view){
        Intent intent = new Intent(this, MenuInicial.class);
        startActivity(intent);
        finish();
    }
}
