/*
 * Memory with optional used and total byte counts. The constructor stores both counts and then
 * derives percentages and value states from them, but only when both counts are present.
 * usedPercent and totalBytes carry @Expose, while bytesUsed does not. Sticks are held as child
 * components in the inherited store.
 */
package com.elnoto.v2.libraries.jsonobjects.component.system.memory;

import com.google.gson.annotations.Expose;
import com.elnoto.v2.libraries.ValueDescState;
import com.elnoto.v2.libraries.jsonobjects.Component;

import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * A Memory Component. A generic memory type.  Memory may have State representing actual bytes used and total bytes.
 * Memory may be packaged in MemorySticks.
 */
public class Memory extends Component {
	private static Logger log = Logger.getLogger(Memory.class.getName());
	
	@Expose
	protected Double usedPercent;
	@Expose
	protected Long totalBytes;
	protected Long bytesUsed;
	
	/**
	 * Either count may be null. In that case no percentage or state is produced, and usedPercent
	 * stays null.
	 */
	public Memory(Long actualUsed, Long totalBytes) {
		setActualBytesUsed(actualUsed);
		setTotalBytes(totalBytes);
		// This must run after both setters because it reads the fields they fill.
		addStates();
	}
	
	public Long getActualBytesUsed() {
		return bytesUsed;
	}
	/**
	 * The setter is private and final so the constructor's call cannot reach a subclass override.
	 */
	private final void setActualBytesUsed(Long actualBytesUsed) {
		bytesUsed = actualBytesUsed;
	}
	public Long getTotalBytes() {
		return totalBytes;
	}
	private final void setTotalBytes(Long totalBytes) {
		this.totalBytes = totalBytes;
	}

	/**
	 * This requires usedPercent to be set, which happens only when both counts were given.
	 * Otherwise, unboxing null throws NullPointerException.
	 */
	public double getFreePercent() {
		return 100.0 - usedPercent;
	}
	
	/**
	 * Adds used and free memory states when both bytes used and total bytes are known.
	 */
	private void addStates() {
		Double memUsedPercent = null, memFreePercent = null;
		if ((bytesUsed != null) && (totalBytes != null)) {
			// Example: 256 used of 1024 gives 25.0 used, 75.0 free and 768 free bytes. A total of
			// 0 gives Infinity, or NaN when used is also 0, because this is double division.
			memUsedPercent = 100.0 * ((double)bytesUsed / totalBytes);
			usedPercent = memUsedPercent;
			addState(new ValueDescState("Free Bytes", "MEMORY", (totalBytes - bytesUsed) + "", "Bytes"));
			addState(new ValueDescState("Used Bytes", "MEMORY", bytesUsed + "", "Bytes"));
		}
		if (memUsedPercent != null) {
			memFreePercent = 100.0 - memUsedPercent;
		}
		if ((memUsedPercent != null) && (memFreePercent != null)) {
			addState(new ValueDescState("Free", "MEMORY", memFreePercent + "", "Percent"));
			addState(new ValueDescState("Used Percent", "MEMORY", memUsedPercent + "",  "Percent"));
		}
	}

	public Collection<MemoryStick> getMemorySticks() {
		return getComponentsSubtype(MemoryStick.class);
	}
	public void addMemorySticks(Collection<MemoryStick> memorySticks) {
		addComponents(memorySticks);
	}
	
}
