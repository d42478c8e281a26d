package com.evridex.app.clases;

/**
 * One row of the MensajesIncio table, shown in the home feed.
 */
public class MensajeInicio {

	private String texto;
	private String tipo;

	/**
	 * tipo is the tipo_mensaje column: "mensaje" opens Matronas, anything else Cupones.
	 */
	public MensajeInicio(String texto, String tipo) {
		// Both values come straight from the cursor and are null when the column is NULL.
		this.texto = texto;
		this.tipo = tipo;
	}

	public String getTexto() {
		return texto;
	}

	public String getTipo() {
		return tipo;
	}
}
