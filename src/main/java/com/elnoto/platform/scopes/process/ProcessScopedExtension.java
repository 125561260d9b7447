/*
 * Wires the ProcessScoped scope into CDI. Before discovery it registers the annotation as a
 * normal, non-passivating scope, and after discovery it adds a new ProcessScopedContext to serve
 * it.
 */
package com.elnoto.platform.scopes.process;

import java.io.Serializable;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.AfterBeanDiscovery;
import javax.enterprise.inject.spi.BeforeBeanDiscovery;
import javax.enterprise.inject.spi.Extension;

public class ProcessScopedExtension implements Extension, Serializable {

	public ProcessScopedExtension() {
	}

	public void addScope(@Observes BeforeBeanDiscovery event) {
		event.addScope(ProcessScoped.class, true, false);
	}

	public void registerContext(@Observes AfterBeanDiscovery event) {
		event.addContext(new ProcessScopedContext());
	}

}
