/*
 * Models a target that holds drive letters, a collection of connection records and Volume
 * components. Drive letters and connections are plain fields passed through GeneralUtils helpers
 * on each add. Volumes go through the component helpers, with the single-volume adder forwarding a
 * one-element list to addVolumes.
 */
package com.elnoto.v2.libraries.jsonobjects.component.storage;

import com.google.gson.annotations.Expose;
import com.elnoto.libraries.utils.GeneralUtils;
import com.elnoto.v2.libraries.jsonobjects.Component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.apache.log4j.Logger;

public class Target extends Component {
    
	@SuppressWarnings("unused")
	private static Logger log = Logger.getLogger(Target.class.getName());
    
	protected Set<String> driveLetters;

	/**
	 * A plain record of one connection's endpoints: the initiator and target address and port, a
	 * session id and a mapping. All fields are public and any may be null.
	 */
	public static class Connection {
		@Expose
		public String initIp;
		
		@Expose
		public Integer initPort;
		
		@Expose
		public String targetIp;
		
		@Expose
		public Integer targetPort;
		
		@Expose
		public String sessionId;
		
		@Expose
		public String mapping;
		
		/**
		 * Stores each argument as given, nulls included.
		 */
		public Connection(String initIp, Integer initPort, String targetIp, Integer targetPort, String sessionId, String mapping)
		{
			this.initIp = initIp;
			this.initPort = initPort;
			this.targetIp = targetIp;
			this.targetPort = targetPort;
			this.sessionId = sessionId;
			this.mapping = mapping;			
		}
	}
	
	@Expose
	protected Collection<Connection> connections;
	
	
	public Target()
	{
	}
	
	public Set getDriveLetters() {
		return driveLetters;
	}

	public void setDriveLetters(Set driveLetters) {
		this.driveLetters = driveLetters;
	}

	/**
	 * A null letter is ignored and the field is left as it was. Otherwise the field is first
	 * replaced by what GeneralUtils.initSet returns for it, and the letter is added there.
	 */
	public void addDriveLetter(String driveLetter) {
	    if(driveLetter == null)
            return;
	    this.driveLetters=
	            GeneralUtils.initSet(driveLetters);
		this.driveLetters.add(driveLetter);
	}
	
	public Collection<Volume> getVolumes() {
	    return getComponentsSubtype(Volume.class);
	}

	public void setVolumes(Collection<Volume> volumes) {
	    setComponentsSubtype(volumes, Volume.class);
	}
	
	public void addVolumes(Collection<Volume> volumes) {
	    addComponents(volumes);
	}

	public void addVolume(Volume volume) {
	    if(volume == null)
            return;
        Collection<Volume> toAdd = new ArrayList<Volume>();
        toAdd.add(volume);
        addVolumes(toAdd);
	}

	public Collection<Connection> getConnections() {
		return connections;
	}

	public void setConnections(Collection<Connection> connections) {
		this.connections = connections;
	}

	/**
	 * Same pattern as addDriveLetter, using GeneralUtils.initCollection.
	 */
	public void addConnection(Connection connection) {
	    if(connection == null)
	        return;
	    this.connections=
	            GeneralUtils.initCollection(connections);
		this.connections.add(connection);
	}
}
