/*
 * A bare system component type that adds nothing to Component except a logger.
 */
package com.elnoto.v2.libraries.jsonobjects.component.system;

import com.elnoto.v2.libraries.jsonobjects.Component;

import org.apache.log4j.Logger;

/**
 * A Fan Component.
 */
public class Fan extends Component {
	private static Logger log = Logger.getLogger(Fan.class.getName());

}
