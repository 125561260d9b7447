/*
 * One module of a known size with no used count, so Memory stores its total but derives no usage
 * states.
 */
package com.elnoto.v2.libraries.jsonobjects.component.system.memory;

public class MemoryStick extends Memory {
	
	public MemoryStick(Long bytes) {
		super(null, bytes);
	}
}
