/*
 * Holds a pregunta with its ids, usuario_asig, date, num_pregunta and an optional
 * respuesta_matrona, read and changed through getters and setters. No code here reads from or
 * writes to the SQLite tables created in BaseDeDatosSQLiteHelper.
 */
package com.evridex.app.clases;

public class DatosMatronas {
	
	private int id_pregunta;
	private int id_pregunta_rel;
	private String pregunta;
	private String usuario_asig;
	private String fecha_pregunta;
	private int num_pregunta;
	/**
	 * Only the seven-argument constructor or its setter assigns this field.
	 */
	private String respuesta_matrona;
	
	/**
	 * num_pregunta comes first in the argument list but is assigned last. This form leaves
	 * respuesta_matrona null.
	 */
	public DatosMatronas(int num_pregunta, int id_pregunta, int id_pregunta_rel, String pregunta, String usuario_asig, String fecha_pregunta) {
		super();
		this.id_pregunta = id_pregunta;
		this.id_pregunta_rel = id_pregunta_rel;
		this.pregunta = pregunta;
		this.usuario_asig = usuario_asig;
		this.fecha_pregunta = fecha_pregunta;
		this.num_pregunta = num_pregunta;
	}
	
	/**
	 * Same as the six-argument form, and also sets respuesta_matrona.
	 */
	public DatosMatronas(int num_pregunta, int id_pregunta, int id_pregunta_rel, String pregunta, String usuario_asig, String fecha_pregunta, String respuesta_matrona) {
		super();
		this.id_pregunta = id_pregunta;
		this.id_pregunta_rel = id_pregunta_rel;
		this.pregunta = pregunta;
		this.usuario_asig = usuario_asig;
		this.fecha_pregunta = fecha_pregunta;
		this.num_pregunta = num_pregunta;
		this.respuesta_matrona=respuesta_matrona;
	}
	
	/**
	 * Zeroes the ints and empties the strings, but respuesta_matrona stays null, so callers that
	 * read it must handle null.
	 */
	public DatosMatronas(){
		this.id_pregunta = 0;
		this.id_pregunta_rel = 0;
		this.pregunta = "";
		this.usuario_asig = "";
		this.fecha_pregunta = "";
		this.num_pregunta = 0;
	}

	public int getId_pregunta() {
		return id_pregunta;
	}

	public void setId_pregunta(int id_pregunta) {
		this.id_pregunta = id_pregunta;
	}

	public int getId_pregunta_rel() {
		return id_pregunta_rel;
	}

	public void setId_pregunta_rel(int id_pregunta_rel) {
		this.id_pregunta_rel = id_pregunta_rel;
	}

	public String getPregunta() {
		return pregunta;
	}

	public void setPregunta(String pregunta) {
		this.pregunta = pregunta;
	}

	public String getUsuario_asig() {
		return usuario_asig;
	}

	public void setUsuario_asig(String usuario_asig) {
		this.usuario_asig = usuario_asig;
	}

	public String getFecha_pregunta() {
		return fecha_pregunta;
	}

	public void setFecha_pregunta(String fecha_pregunta) {
		this.fecha_pregunta = fecha_pregunta;
	}

	public int getNum_pregunta() {
		return num_pregunta;
	}

	public void setNum_pregunta(int num_pregunta) {
		this.num_pregunta = num_pregunta;
	}

	public String getRespuesta_matrona() {
		return respuesta_matrona;
	}

	public void setRespuesta_matrona(String respuesta_matrona) {
		this.respuesta_matrona = respuesta_matrona;
	}
	
	

}
