/*
 * Adds a deadline, fixed at construction as the current time plus a lifetime (ten minutes by
 * default). Once the deadline has passed, getItem clears the stored value and returns null.
 */
package com.elnoto.libraries.cache;

public class ExpiringCacheItem<T> extends CacheItem<T> {
	public static final long DEFAULT_TIMEOUT = 10 * 60 * 1000;
	protected long expireDate;
	
	public ExpiringCacheItem(T item) {
		this(item, DEFAULT_TIMEOUT);
	}
	
	public ExpiringCacheItem(T item, long lifetimeMs) {
		super(item);
		this.expireDate = (System.currentTimeMillis() + lifetimeMs);
	}
	
	public boolean isExpired() {
		return (System.currentTimeMillis() > expireDate);
	}
	
	@Override
	public T getItem() {
		if (isExpired()) {
			item = null;
			return null;
		}
		return this.item;
	}
}
