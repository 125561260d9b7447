/*
 * Base for request and response bodies: each instance wraps one Gson JsonObject that subclasses
 * fill and read through the protected helpers, and the constructor stamps it with the subclass's
 * simple name. toString and toEntity send that object as UTF-8 text. The nested Serializer writes
 * the wrapped object as-is; on reading, it uses the stamped name to pick the subclass, builds it
 * with its no-argument constructor and swaps in the parsed object.
 */
package com.elnoto.api.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.log4j.Logger;
import org.reflections.Reflections;

public abstract class ElnotoJson {
	
	private static Logger log = Logger.getLogger(ElnotoJson.class.getName());
	
	private static final String CLASS_PROPERTY = "classType";
	
	private JsonObject response = new JsonObject();
	
	protected ElnotoJson() {
		// Runs before any subclass constructor, so the name is present even when nothing else is
		// set; a new JobStatusRequest starts with only its class property, holding
		// JobStatusRequest.
		response.addProperty(CLASS_PROPERTY, getClass().getSimpleName());
	}
	
	protected void add(String key, JsonElement value) {
		response.add(key, value);
	}

	protected void addProperty(String key, String value) {
		response.addProperty(key, value);
	}

	protected void addProperty(String key, Number value) {
		response.addProperty(key, value);
	}

	protected void addProperty(String key, Boolean value) {
		response.addProperty(key, value);
	}

	protected void addProperty(String key, Character value) {
		response.addProperty(key, value);
	}
	
	protected JsonElement get(String key) {
		return response.get(key);
	}
	
	protected boolean has(String key) {
		return response.has(key);
	}

	@Override
	public String toString() {
		return String.valueOf(response);
	}

	public HttpEntity toEntity() throws UnsupportedEncodingException {
        return new StringEntity(toString(), "UTF-8");
	}

	public static class Serializer implements JsonSerializer<ElnotoJson>, JsonDeserializer<ElnotoJson> {

		@Override
		public JsonElement serialize(ElnotoJson elnotoJson, Type t, JsonSerializationContext context) {
			return elnotoJson.response;
		}
		
		// simple class name -> concrete class, used to pick the type when deserializing
		private static Map<String, Class<? extends ElnotoJson>> map = new HashMap<>();
		
		static {
			map.put(ElnotoJson.class.getSimpleName(), ElnotoJson.class);
			// Scans the com.elnoto packages once; two subclasses sharing a simple name would share
			// one key, and the one put last is kept.
			for (Class<? extends ElnotoJson> clazz : new Reflections("com.elnoto").getSubTypesOf(ElnotoJson.class)) {
				map.put(clazz.getSimpleName(), clazz);
			}
		}

		@Override
		public ElnotoJson deserialize(JsonElement json, Type t, JsonDeserializationContext context) throws JsonParseException {
			try {
				JsonObject response = json.getAsJsonObject();
				// A device credential (CredentialedDeviceJson) is left out of the logged text.
				JsonObject logged = response.deepCopy();
				logged.remove("CRED_DTO");
				String debug = logged.toString();
				// Caps the logged text at 1000 characters plus an ellipsis, so a 1500-character
				// body logs only its first 1000.
				if (debug.length() > 1000) { debug = debug.substring(0, 1000) + "..."; }
				log.debug("Deserializing ElnotoJson - " + debug);
				ElnotoJson elnotoJson = map.get(response.get(CLASS_PROPERTY).getAsString()).newInstance();
				// The new instance's constructor made a fresh object; replacing it with the parsed
				// one keeps every received field.
				elnotoJson.response = response;
				return elnotoJson;
			} catch ( InstantiationException | IllegalAccessException e ) {
				throw new JsonParseException("Exception Deserializing ElnotoJson", e);
			}
		}
		
	}
	
}
