/*
 * Bundles a created instance with its bean and creational context, since destruction needs all
 * three.
 */
package com.elnoto.platform.scopes;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.Bean;

public class ScopedInstance<T> {

	public Bean<T> bean;
	public CreationalContext<T> ctx;
	public T instance;
}
