/*
 * Holds the iSCSI network connections for Gson. The getter and setter pass the collection through
 * unchanged, and it stays null until set.
 */
package com.elnoto.v2.libraries.jsonobjects.component.network;

import com.google.gson.annotations.Expose;
import com.elnoto.v2.libraries.jsonobjects.NetworkConnection;

import java.util.Collection;

import org.apache.log4j.Logger;

public class Connections {

	private static Logger log = Logger.getLogger(Connections.class.getName());
    /**
	 * iSCSI network connections
	 */
	@Expose
	protected Collection<NetworkConnection> iscsi;


	public Connections() {

	}

	public Collection<NetworkConnection> getIscsi() {
		return iscsi;
	}

	public void setIscsi(Collection<NetworkConnection> iscsi) {
		this.iscsi = iscsi;
	}

}
