/*
 * Names the bean class whose process scoped instance ProcessScopedContext destroys.
 */
package com.elnoto.platform.scopes.process.event;

public class ProcessFinishedEvent {

	private Class beanType;

	public ProcessFinishedEvent(Class beanType) {
		this.beanType = beanType;
	}

	public Class getBeanType() {
		return beanType;
	}
}
