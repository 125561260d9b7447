/*
 * Serves the ProcessScoped scope. get returns the cached instance for a bean's class, or creates,
 * stores and returns a new one, and a ProcessFinishedEvent destroys the instance for the class it
 * names. All state lives in the shared ProcessScopedContextHolder singleton, so instances are
 * keyed by bean class rather than by bean and outlive any one context object.
 */
package com.elnoto.platform.scopes.process;

import com.elnoto.platform.scopes.ScopedInstance;
import com.elnoto.platform.scopes.process.event.ProcessFinishedEvent;
import com.elnoto.platform.scopes.process.event.ProcessStartedEvent;
import com.elnoto.viakoolibraries.utils.log.CustomLoggerAwareLogger;

import java.io.Serializable;
import java.lang.annotation.Annotation;

import javax.enterprise.context.spi.Context;
import javax.enterprise.context.spi.Contextual;
import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.Bean;

import org.apache.log4j.Logger;

public class ProcessScopedContext implements Context, Serializable {

	private static Logger log = CustomLoggerAwareLogger.getLogger(ProcessScopedContext.class);

	private ProcessScopedContextHolder processScopedContextHolder;

	public ProcessScopedContext() {
		log.info("Init");
		processScopedContextHolder = ProcessScopedContextHolder.getInstance();
	}

	public Class<? extends Annotation> getScope() {
		return ProcessScoped.class;
	}

	@SuppressWarnings("unchecked")
	public <T> T get(Contextual<T> contextual, CreationalContext<T> creationalContext) {
		// Lookups key on the bean class, so two beans reporting the same bean class share one
		// cached instance.
		Bean<T> bean = (Bean<T>) contextual;

		if (processScopedContextHolder.hasBean(bean.getBeanClass())) {
			return (T) processScopedContextHolder.getBean(bean.getBeanClass()).instance;
		}

		T instance = bean.create(creationalContext);

		ScopedInstance<T> scopedInstance = new ScopedInstance<T>();
		scopedInstance.bean = bean;
		scopedInstance.ctx = creationalContext;
		scopedInstance.instance = instance;

		// The creational context is stored with the instance so that destroyBean can later hand
		// both back to the bean.
		processScopedContextHolder.putBean(scopedInstance);

		return instance;

	}

	@SuppressWarnings("unchecked")
	public <T> T get(Contextual<T> contextual) {
		Bean<T> bean = (Bean<T>) contextual;
		if (processScopedContextHolder.hasBean(bean.getBeanClass())) {
			return (T) processScopedContextHolder.getBean(bean.getBeanClass()).instance;
		}
		// Null tells the container that no instance exists yet; this overload never creates one.
		return null;
	}

	public boolean isActive() {
		// Always active, so access to this scope never fails with ContextNotActiveException.
		return true;
	}

	public void destroy(@Observes ProcessStartedEvent processStartedEvent) {
	}


	public void destroy(@Observes ProcessFinishedEvent processFinishedEvent) {
		// If no instance of the named type is stored, nothing happens. Otherwise the instance is
		// removed and destroyed, so the next get creates a fresh one.
		if (processScopedContextHolder.getBeans().containsKey(processFinishedEvent.getBeanType())) {
			ScopedInstance scopedInstance = processScopedContextHolder.getBean(processFinishedEvent.getBeanType());
			processScopedContextHolder.destroyBean(scopedInstance);
		}
	}
}
