/*
 * Response holding one active flag as a boolean property; hasActive tells whether it was set.
 */
package com.elnoto.api.json;

public class SecureModeActiveJson extends JsonResponse {

	private final String ACTIVE = "active";
	
	public boolean getActive() {
		return get(ACTIVE).getAsBoolean();
	}
	
	public void setActive( boolean active ) {
		addProperty(ACTIVE, active);
	}

	public boolean hasActive() {
		return has(ACTIVE);
	}
	
}
