/*
 * A HostState whose equality rests only on name and group. Value, units, type, summary and
 * timestamp are ignored, so two readings of the same item compare equal even when the measurement
 * differs. The four- and five-argument constructors leave name and healthSummary null.
 */
package com.elnoto.v2.libraries;

import com.elnoto.libraries.utils.DateUtils;

import java.util.Objects;

public class ValueDescState extends HostState {

	public ValueDescState(String healthSummary, String group, String type, String value, String units, String name) {
		// Passes the current date explicitly, so the superclass null fallback is never reached.
		super(healthSummary, group, type, value, units, name, DateUtils.getDate());
	}

	public ValueDescState(String healthSummary, String group, String type, String value, String units, String name, String timestamp) {
		super(healthSummary, group, type, value, units, name, timestamp);
	}
	
	public ValueDescState(String group,
			  String type,
			  String value,
			  String units) {
		super(null, group, type, value, units, null, DateUtils.getDate());

	}

	public ValueDescState(String group,
			  String type,
			  String value,
			  String units,
			  String timestamp) {
		// A null timestamp still falls back to the current date in HostState.
		super(null, group, type, value, units, null, timestamp);

	}
	
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 29 * hash + Objects.hashCode(this.name);
		hash = 29 * hash + Objects.hashCode(this.group);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Exact class check: a plain HostState never equals a ValueDescState, even with matching
		// name and group.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ValueDescState other = (ValueDescState) obj;
		if (!Objects.equals(this.name, other.name)) {
			return false;
		}
		if (!Objects.equals(this.group, other.group)) {
			return false;
		}
		return true;
	}

}
