/*
 * Models an initiator that owns Target components and a mapping string. The single-target adder
 * ignores null and otherwise forwards a one-element list to addTargets, which hands it to
 * addComponents.
 */
package com.elnoto.v2.libraries.jsonobjects.component.storage;

import com.google.gson.annotations.Expose;
import com.elnoto.v2.libraries.jsonobjects.Component;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class Initiator extends Component {


	@SuppressWarnings("unused")
	private static Logger log = Logger.getLogger(Initiator.class.getName());

	public static final String TYPE_ISCSI = "ISCSI";
	
	@Expose
	protected String mapping;
	
	public Initiator()
	{
	}
	
	/**
	 * Reads targets back through getComponentsSubtype with the Target class, the same class the
	 * setter writes with.
	 */
	public Collection<Target> getTargets() {
	    return getComponentsSubtype(Target.class);
	}

	public void setTargets(Collection<Target> targets) {
	    setComponentsSubtype(targets, Target.class);
	}
	
	public void addTargets(Collection<Target> targets) {
	    addComponents(targets);
	}

	public void addTarget(Target target) {
	    if(target == null)
	        return;
	    Collection<Target> toAdd = new ArrayList<Target>();
	    toAdd.add(target);
	    addTargets(toAdd);
	}

	public String getMapping() {
		return mapping;
	}

	public void setMapping(String mapping) {
		this.mapping = mapping;
	}
}
