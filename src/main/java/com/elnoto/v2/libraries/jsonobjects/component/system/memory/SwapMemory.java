/*
 * Swap memory that first gets Memory's usage states, then records the total as its own state and
 * nulls the total field. After construction, getTotalBytes returns null and the total lives only
 * in the state. Swap locations accumulate across calls.
 */
package com.elnoto.v2.libraries.jsonobjects.component.system.memory;

import com.elnoto.libraries.utils.GeneralUtils;
import com.elnoto.v2.libraries.ValueDescState;

import java.util.Collection;

import org.apache.log4j.Logger;

public class SwapMemory extends Memory {
	private static Logger log = Logger.getLogger(SwapMemory.class.getName());

	protected Collection<String> swapLocations;
	
	public SwapMemory(Long actualBytesUsed, Long totalBytes) {
		super(actualBytesUsed, totalBytes);
		addTotalBytesToState();
	}
	
	/*
	 * Moves the total bytes into a state and clears the field.
	 */
	private void addTotalBytesToState() {
		// A null total becomes the text "null" through string concatenation.
		addState(new ValueDescState("Total", "MEMORY", totalBytes + "", "Bytes"));
		totalBytes = null;
	}
	
	public Collection<String> getSwapLocations() {
		return swapLocations;
	}
	public void setSwapLocations(Collection<String> swapLocations) {
		// Null is ignored. Otherwise the new locations are appended after earlier ones and never
		// replace them.
		if (swapLocations == null) return;
		this.swapLocations = GeneralUtils.initCollection(this.swapLocations);
		this.swapLocations.addAll(swapLocations);
	}

}
