/*
 * Holds one stored credential: a prefix, an identifier, a username, and a password kept as an int
 * array from Communication. Gson can write and read any subclass through this abstract type. Each
 * instance records its concrete class's simple name in classType. The nested Serializer writes an
 * object using its runtime class and reads it back by looking that name up in a table. The table
 * is built by scanning com.elnoto.v2.libraries for subtypes. generateId and sortedKeys derive
 * lookup keys from the prefix and identifier.
 */
package com.elnoto.v2.libraries.jsonobjects.communication;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.elnoto.libraries.communicaton.Communication;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.IPDevice;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.reflections.Reflections;

public abstract class CredentialDto {
	private static Logger log = Logger.getLogger(CredentialDto.class);

	@Expose private CredentialPrefix prefix = CredentialPrefix.NONE;
	@Expose private String identifier;
	@Expose private String username;
	@Expose private int [] password;
	@Expose private String classType = "CredentialDto";

	public CredentialDto() {
		// Replaces the field's initial value, so a DefaultCredentialDto stores
		// "DefaultCredentialDto"; the deserializer uses this name to choose the class to build.
		classType = getClass().getSimpleName();
	}

	public CredentialPrefix getPrefix() {
		return prefix;
	}

	public void setPrefix(CredentialPrefix prefix) {
		this.prefix = prefix;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Decodes the stored int array through Communication on each call; the field never holds the
	 * password as a String.
	 */
	public char[] getPassword() {
		return Communication.decryptPassword(password);
	}

	public void setPassword(String password) {
		this.password = Communication.intcryptPassword(password);
	}

	/**
	 * After conversion the caller's array is overwritten with spaces, so the caller cannot reuse
	 * its contents.
	 */
	public void setPassword(char [] password) {
		this.password = Communication.intcryptPassword(password);
		Arrays.fill(password, ' ');
	}

	/**
	 * Zeroes the stored array in place but keeps the reference, so later reads see zeros instead
	 * of null.
	 */
	public void destroyPassword() {
		if (password != null) {
			Arrays.fill(password, 0);
		}
	}

	/**
	 * The base version returns a list of one Key built from this credential's prefix and
	 * identifier.
	 */
	public List<Key> sortedKeys() {
		List<Key> results = new ArrayList<Key>();
		results.add(new Key(getPrefix(), getIdentifier()));
		return results;
	}

	public static class Key {
		private CredentialPrefix prefix;
		private String identifier;
		public Key(CredentialPrefix prefix, String identifier) {
			this.prefix = prefix;
			this.identifier = identifier;
		}
		public static Key Default(IPDevice device) {
			return new Key(CredentialPrefix.DEFAULT, CredentialPrefix.get(device).toString());
		}
		/**
		 * Key.Default(Camera.class) gives prefix DEFAULT with identifier "Camera"; a class with no
		 * matching constant gives NONE, whose text is "".
		 */
		public static Key Default(Class<? extends IPDevice> deviceClass) {
			return new Key(CredentialPrefix.DEFAULT, CredentialPrefix.get(deviceClass).toString());
		}
		public CredentialPrefix getPrefix() {
			return prefix;
		}
		public String getIdentifier() {
			return identifier;
		}
	}

	public String generateId() {
		// Joins the prefix text and the identifier, for example DEFAULT and "Camera" give
		// "DefaultCamera". A null identifier becomes "null", so the string passed on is never
		// null.
		return generateId(this.getPrefix() + this.getIdentifier());
	}

	private String generateId(String id) {
		if (id == null) {
			throw new NullPointerException("Cannot generate an id with a null value");
		}
		try {
			// Hashes the bytes in the platform default charset with SHA-1 and returns the digest
			// as Base64. If this throws, the error is logged and the unhashed input is returned.
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			return Base64.encodeBase64String(md.digest(id.getBytes()));
		} catch (Exception e) {
			log.error("Could not encode id", e);
		}
		return id;
	}

	public static class Serializer implements JsonSerializer<CredentialDto>,JsonDeserializer<CredentialDto> {
		/**
		 * Maps simple class names to classes and is filled once, when Serializer is first loaded.
		 * If two subtypes share a simple name, the later one scanned replaces the earlier.
		 */
		private static Map<String, Class<? extends CredentialDto>> map = new HashMap<String, Class<? extends CredentialDto>>();
		static {
			map.put(CredentialDto.class.getSimpleName(), CredentialDto.class);
			for (Class<? extends CredentialDto> clazz : new Reflections("com.elnoto.v2.libraries").getSubTypesOf(CredentialDto.class)) {
				map.put(clazz.getSimpleName(), clazz);
			}
		}

        @Override
        public JsonElement serialize(CredentialDto credentials, Type t, JsonSerializationContext context) {
            // Serializing by the runtime class makes subclass fields and classType appear in the
            // output.
            return context.serialize(credentials, credentials.getClass());
        }

        @Override
        public CredentialDto deserialize(JsonElement json, Type t, JsonDeserializationContext context) throws JsonParseException {
        	// Reads classType from the JSON object and deserializes into the class mapped to that
        	// name.
        	return context.deserialize(json, map.get(json.getAsJsonObject().get("classType").getAsString()));
        }
	}


}
