/*
 * Holds one coupon as listar_cupones builds it from a Cupones row, with a getter and setter for
 * each column. The expirado flag is a boolean converted from the stored integer, and num_cupon is
 * text although its column is INTEGER.
 */
package com.evridex.app.clases;

public class DatosCupones {
	
	private String codigo_descuento;
	private String estado;
	private boolean expirado;
	private String fecha_validez;
	private String medicamento;
	private String nombre_usuaria;
	/**
	 * Kept as a String; listar_cupones fills it by joining the stored integer onto an empty
	 * string.
	 */
	private String num_cupon;
	private String rut_usuaria;
	
	/**
	 * Arguments follow the column order of the Cupones table and are stored as given, without
	 * checks.
	 */
	public DatosCupones(String codigo_descuento, String estado, boolean expirado,
			String fecha_validez, String medicamento, String nombre_usuaria,
			String num_cupon, String rut_usuaria) {
		super();
		this.codigo_descuento = codigo_descuento;
		this.estado = estado;
		this.expirado = expirado;
		this.fecha_validez = fecha_validez;
		this.medicamento = medicamento;
		this.nombre_usuaria = nombre_usuaria;
		this.num_cupon = num_cupon;
		this.rut_usuaria = rut_usuaria;
	}
	
	/**
	 * Starts every text field as an empty string and expirado as false, so the getters of a fresh
	 * object return no nulls.
	 */
	public DatosCupones(){
		this.codigo_descuento = "";
		this.estado = "";
		this.expirado = false;
		this.fecha_validez = "";
		this.medicamento = "";
		this.nombre_usuaria = "";
		this.num_cupon = "";
		this.rut_usuaria = "";
	}

	public String getCodigo_descuento() {
		return codigo_descuento;
	}

	public void setCodigo_descuento(String codigo_descuento) {
		this.codigo_descuento = codigo_descuento;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public boolean isExpirado() {
		return expirado;
	}

	public void setExpirado(boolean expirado) {
		this.expirado = expirado;
	}

	public String getFecha_validez() {
		return fecha_validez;
	}

	public void setFecha_validez(String fecha_validez) {
		this.fecha_validez = fecha_validez;
	}

	public String getMedicamento() {
		return medicamento;
	}

	public void setMedicamento(String medicamento) {
		this.medicamento = medicamento;
	}

	public String getNombre_usuaria() {
		return nombre_usuaria;
	}

	public void setNombre_usuaria(String nombre_usuaria) {
		this.nombre_usuaria = nombre_usuaria;
	}

	public String getNum_cupon() {
		return num_cupon;
	}

	public void setNum_cupon(String num_cupon) {
		this.num_cupon = num_cupon;
	}

	public String getRut_usuaria() {
		return rut_usuaria;
	}

	public void setRut_usuaria(String rut_usuaria) {
		this.rut_usuaria = rut_usuaria;
	}

}
