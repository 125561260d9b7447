/*
 * Wraps one cached value set at construction; subclasses may replace it.
 */
package com.elnoto.libraries.cache;

public class CacheItem<T> {
	protected T item = null;
	
	public CacheItem(T item) {
		this.item = item;
	}

	public T getItem() {
		return this.item;
	}
}
