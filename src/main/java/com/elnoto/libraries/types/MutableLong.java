/*
 * Wraps a nullable Long that callers can replace in place through set.
 */
package com.elnoto.libraries.types;

public class MutableLong {
    private Long value; 
    
    public MutableLong(Long value) {
    	this.value = value;
    }

    public void set(Long value) {
    	this.value = value;
    }

    public Long get() { 
    	return this.value; 
    }
    
    public long longValue() {
    	// Unboxing throws NullPointerException when value is null.
    	return value;
    }
 }
