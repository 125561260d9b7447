/*
 * Base for the Gson-exposed components: it holds identity fields, descriptive fields, and
 * collections of id tokens, states and debug strings that stay null until first used.
 * setIdentification keeps the token set and promotes the highest-versioned value to identifier,
 * and equals, hashCode and compareTo all key on class plus identifier. Changing the identifier of
 * a component already held in a hash set or sorted set therefore leaves it filed under its old
 * key.
 */
package com.elnoto.v2.libraries.jsonobjects;

import com.google.gson.annotations.Expose;
import com.elnoto.libraries.utils.GeneralUtils;
import com.elnoto.v2.libraries.HostState;

import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A part of a host or device (a disk, a camera, a port...). Gson writes the concrete type as
 * classType (GsonUtils). Two components are the same when they are of the same class and have the
 * same identifier; components without an identifier are only equal to themselves.
 */
public abstract class Component extends ParentComponent implements Comparable<Component> {

	@Expose protected String identifier;
	/**
	 * Version of the current identifier; it stays 0 when the identifier comes from setIdentifier,
	 * which does not touch it.
	 */
	@Expose protected int identifierVersion;
	/**
	 * Every identification given through setIdentification, one per version.
	 */
	@Expose protected Set<IdToken> idTokens;
	@Expose protected String name;
	@Expose protected String manufacturer;
	@Expose protected String serialNumber;
	@Expose protected Boolean online;
	@Expose protected Set<HostState> infoStates;
	@Expose protected String pnpDeviceId;
	@Expose protected String graphName;
	@Expose protected List<String> componentDebug;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Records the identification under its version, replacing an earlier one of the same version.
	 * The identification with the highest version so far becomes the identifier.
	 */
	public void setIdentification(String identification, int version) {
		IdToken token = new IdToken(identification, version);
		idTokens = GeneralUtils.initSet(idTokens);
		// Removing first makes the new token replace a same-pair one; a set's add alone would keep
		// the old element if IdToken counted the two as equal.
		idTokens.removeIf(t -> t.getUniqueTokenPair().equals(token.getUniqueTokenPair()));
		idTokens.add(token);
		// Ties go to the latest call. Example: ("a",2) sets "a"; ("b",1) leaves "a" since 1 < 2;
		// ("c",2) sets "c" since 2 >= 2.
		if (identifier == null || version >= identifierVersion) {
			identifier = identification;
			identifierVersion = version;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public Boolean getOnline() {
		return online;
	}

	public void setOnline(Boolean online) {
		this.online = online;
	}

	public void setPnpDeviceId(String pnpDeviceId) {
		this.pnpDeviceId = pnpDeviceId;
	}

	/**
	 * Skips null states and states whose value is null or the text "null".
	 */
	public void addState(HostState state) {
		// The check reads state.value directly, so a state carrying no real value never creates
		// the set; equal states collapse to one entry in the set.
		if ((state == null) || (state.value == null) || (state.value.equals("null")))
			return;
		infoStates = GeneralUtils.initSet(infoStates);
		infoStates.add(state);
	}

	public void removeState(HostState state) {
		// A component that never had a state has nothing to remove.
		if (infoStates != null)
			infoStates.remove(state);
	}

	public void addDebugString(String debug) {
		if (debug == null)
			return;
		componentDebug = GeneralUtils.initList(componentDebug);
		componentDebug.add(debug);
	}

	/**
	 * Orders by class name, then identifier (none first); components that still tie without being
	 * equal are told apart by identity.
	 */
	@Override
	public int compareTo(Component other) {
		// Checking equality first returns 0 exactly when equals is true, keeping ordering
		// consistent with equals; a null argument throws NullPointerException at getClass below.
		if (equals(other))
			return 0;
		// Compared by full class name first, so all components of one class sort together, e.g.
		// every Disk before every Partition.
		int result = getClass().getName().compareTo(other.getClass().getName());
		if (result == 0)
			result = identifier == null ? (other.identifier == null ? 0 : -1)
					: (other.identifier == null ? 1 : identifier.compareTo(other.identifier));
		if (result == 0)
			result = Integer.compare(System.identityHashCode(this), System.identityHashCode(other));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// A subclass instance never equals a parent-class one with the same identifier, and
		// without an identifier only the same reference matches.
		if (obj == null || getClass() != obj.getClass() || identifier == null)
			return false;
		return identifier.equals(((Component) obj).identifier);
	}

	@Override
	public int hashCode() {
		// Identity hash for a component without an identifier matches equals being reference-only;
		// the class name keeps equal identifiers in different classes apart.
		return identifier == null ? System.identityHashCode(this) : Objects.hash(getClass().getName(), identifier);
	}

	/**
	 * Thrown when more components of one type are held than that type allows.
	 */
	public static class IllegalComponentCountException extends Exception {
	}
}
