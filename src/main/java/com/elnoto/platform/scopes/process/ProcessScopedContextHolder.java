/*
 * Process-wide store of scoped instances, one per bean class, held in a singleton that is created
 * lazily under synchronization. The concurrent map lets several threads look up and put entries
 * without corrupting it.
 */
package com.elnoto.platform.scopes.process;

import com.elnoto.platform.scopes.ScopedInstance;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProcessScopedContextHolder implements Serializable {
	private static ProcessScopedContextHolder INSTANCE;

	private Map<Class, ScopedInstance> beans = new ConcurrentHashMap<>();

	private ProcessScopedContextHolder() {

	}

	public static synchronized ProcessScopedContextHolder getInstance() {
		if (INSTANCE == null) INSTANCE = new ProcessScopedContextHolder();
		return INSTANCE;
	}

	public Map<Class, ScopedInstance> getBeans() {
		return this.beans;
	}

	ScopedInstance getBean(Class type) {
		return getBeans().get(type);
	}

	void putBean(ScopedInstance scopedInstance) {
		// Replaces any entry already stored for the same bean class.
		getBeans().put(scopedInstance.bean.getBeanClass(), scopedInstance);
	}

	public boolean hasBean(Class clazz) {
		return beans.containsKey(clazz);
	}

	void destroyBean(ScopedInstance scopedInstance) {
		// Removed before destroy, so the entry is gone even if destroy throws.
		getBeans().remove(scopedInstance.bean.getBeanClass());
		scopedInstance.bean.destroy(scopedInstance.instance, scopedInstance.ctx);
	}

}
