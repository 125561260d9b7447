/*
 * A network card component whose ports are kept in the component list inherited from Component.
 * The port accessors go through the subtype helpers rather than the ports field.
 */
package com.elnoto.v2.libraries.jsonobjects.component.network;

import com.google.gson.annotations.Expose;
import com.elnoto.v2.libraries.jsonobjects.Component;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class NIC extends Component {

	private static Logger log = Logger.getLogger(NIC.class.getName());

	@Expose
	protected Collection<Port> ports;

	//PORTS
	public Collection<Port> getPorts() {
		return getComponentsSubtype(Port.class);
	}

	public void setPorts(Collection<Port> ports) {
		setComponentsSubtype(ports, Port.class);
	}

	public void addPorts(Collection<Port> ports) {
		addComponents(ports);
	}

	public void addPort(Port port) {
		// A null port is ignored; any other port is wrapped in a list so it takes the same
		// addComponents path as a batch.
		if (port == null) {
			return;
		}
		Collection<Port> toAdd = new ArrayList<Port>();
		toAdd.add(port);
		addPorts(toAdd);
	}

}
