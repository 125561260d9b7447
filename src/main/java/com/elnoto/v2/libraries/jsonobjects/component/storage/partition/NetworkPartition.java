/*
 * A partition that wraps exactly one other partition. The wrapped partition is kept in the
 * inherited component store rather than in a field, and it is reported as the only child.
 */
package com.elnoto.v2.libraries.jsonobjects.component.storage.partition;

import com.elnoto.v2.libraries.jsonobjects.component.storage.Partition;
import com.elnoto.v2.libraries.jsonobjects.component.storage.Storage;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class NetworkPartition extends Partition {
	private static Logger log = Logger.getLogger(NetworkPartition.class.getName());
	
	public NetworkPartition() {
	}

	public Partition getPartition() {
		return getComponentSubtype(Partition.class, true);
	}
	public void setPartition(Partition partition) {
		// The partition goes into a one-element list because the inherited setComponentsSubtype
		// takes a collection.
		ArrayList<Partition> partitions = new ArrayList<Partition>();
		partitions.add(partition);
		setComponentsSubtype(partitions, Partition.class);
	}
	
	@Override
	public Collection<Storage> getChildren() {
		Collection<Storage> children = new ArrayList<Storage>();
		Partition partition = getPartition();
		// Null means nothing is wrapped, and the result is then an empty collection rather than
		// one holding null.
		if (partition != null) children.add(partition);
		return children;
	}
	
}
