package com.elnoto.v2.libraries.jsonobjects.component.system;

import com.elnoto.v2.libraries.jsonobjects.Component;

/**
 * A CPU Component.
 */
public class CPU extends Component {
}
