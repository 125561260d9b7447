/*
 * Values pass through String.valueOf, so null echoes as "null"; put returns this for chaining.
 */
package com.elnoto.it;

import com.elnoto.api.json.JsonResponse;

/** Test response of the test controllers: named values as strings. */
public class EchoJson extends JsonResponse {

	public EchoJson put(String key, Object value) {
		addProperty(key, String.valueOf(value));
		return this;
	}
}
