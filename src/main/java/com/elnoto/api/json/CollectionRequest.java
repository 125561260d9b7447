/*
 * Request body holding one boolean reset flag; the constructor writes false so getReset always
 * finds a value.
 */
package com.elnoto.api.json;

public class CollectionRequest extends ElnotoJson {
	
	private static final String RESET = "RA_Should_Reset";
	
	public CollectionRequest() {
		setReset(false);
	}
	
	public void setReset(boolean reset) {
		addProperty(RESET, reset);
	}

	public boolean getReset() {
		return get(RESET).getAsBoolean();
	}
	
}
