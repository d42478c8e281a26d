/*
 * Holds one note with its alarm settings. Every field except correlativo_nota matches a column of
 * the Notas table created in BaseDeDatosSQLiteHelper. The fields are package-private, so other
 * classes in com.evridex.app.clases can read them directly as well as through the getters.
 */
package com.evridex.app.clases;

public class Notas {
	
	int id_nota;
	String titulo_nota;
	String texto_nota;
	String fecha_nota;
	String hora_alarma;
	int repetir;
	String tono_alarma;
	/**
	 * Not a column of the Notas table; only the three-argument constructor and its setter assign
	 * it.
	 */
	int correlativo_nota;


	/**
	 * Leaves correlativo_nota at its default of 0.
	 */
	public Notas(int id_nota, String titulo_nota, String texto_nota,
			String fecha_nota, String hora_alarma, int repetir,
			String tono_alarma) {
		super();

		this.id_nota = id_nota;
        this.titulo_nota = titulo_nota;
		this.texto_nota = texto_nota;
		this.fecha_nota = fecha_nota;
		this.hora_alarma = hora_alarma;
		this.repetir = repetir;
		this.tono_alarma = tono_alarma;
	}

    /**
     * Fills only the sequence number, id and title; the other strings stay null and repetir stays
     * 0.
     */
    public Notas(int correlativo_nota, int id_nota, String titulo_nota) {
        super();
    		this.correlativo_nota = correlativo_nota;
        this.id_nota = id_nota;
        this.titulo_nota=titulo_nota;
    }


    /**
     * Sets every field, correlativo_nota included, to 0 or an empty string, so no getter returns
     * null.
     */
    public Notas(){

		this.correlativo_nota = 0;
		this.id_nota = 0;
        this.titulo_nota = "";
		this.texto_nota = "";
		this.fecha_nota = "";
		this.hora_alarma = "";
		this.repetir = 0;
		this.tono_alarma = "";
	}

	
	public int getId_nota() {
		return id_nota;
	}
	public void setId_nota(int id_nota) {
		this.id_nota = id_nota;
	}
	public String getTitulo_nota() {
		return titulo_nota;
	}
	public void setTitulo_nota(String titulo_nota) {
		this.titulo_nota = titulo_nota;
	}
	public String getTexto_nota() {
		return texto_nota;
	}
	public void setTexto_nota(String texto_nota) {
		this.texto_nota = texto_nota;
	}
	public String getFecha_nota() {
		return fecha_nota;
	}
	public void setFecha_nota(String fecha_nota) {
		this.fecha_nota = fecha_nota;
	}
	public String getHora_alarma() {
		return hora_alarma;
	}
	public void setHora_alarma(String hora_alarma) {
		this.hora_alarma = hora_alarma;
	}
	public int getRepetir() {
		return repetir;
	}
	public void setRepetir(int repetir) {
		this.repetir = repetir;
	}
	public String getTono_alarma() {
		return tono_alarma;
	}
	public void setTono_alarma(String tono_alarma) {
		this.tono_alarma = tono_alarma;
	}
    public int getCorrelativo_nota() {
		return correlativo_nota;
	}
	public void setCorrelativo_nota(int correlativo_nota) {
		this.correlativo_nota = correlativo_nota;
	}
}
