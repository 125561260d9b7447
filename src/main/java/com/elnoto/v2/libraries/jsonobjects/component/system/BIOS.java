/*
 * A system component with no data of its own whose identifier is fixed to "BIOS" when it is
 * constructed.
 */
package com.elnoto.v2.libraries.jsonobjects.component.system;

import com.elnoto.v2.libraries.jsonobjects.Component;

import org.apache.log4j.Logger;

public class BIOS extends Component {
	private static Logger log = Logger.getLogger(BIOS.class.getName());

	public BIOS() {
		setIdentifier("BIOS");
	}
	
}
