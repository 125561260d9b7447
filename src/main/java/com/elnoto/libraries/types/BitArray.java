/*
 * Holds boolean flags as bits of one int, accessed by position or whole.
 */
package com.elnoto.libraries.types;

public class BitArray {
	protected int array;
	
	protected void setBit(int pos, boolean value) {
		if(value) {
			// Java takes int shift counts mod 32, so pos 33 sets bit 1.
			array |= 1 << pos;
		} else {
			array &= ~(1 << pos);
		}
	}
	protected boolean getBit(int pos) {
		return (array & (1 << pos)) != 0;
	}
	
	public int getArray() {
		return this.array;
	}
	
	public void setArray(int array) {
		this.array = array;
	}
}
