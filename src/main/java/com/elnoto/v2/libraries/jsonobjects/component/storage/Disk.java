/*
 * Returns a new list of the Partition components that getComponentsSubtype finds, so adding to or
 * removing from it leaves the disk's own components unchanged.
 */
package com.elnoto.v2.libraries.jsonobjects.component.storage;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A physical disk. Its partitions are its children.
 */
public class Disk extends Storage {

	@Override
	public Collection<Storage> getChildren() {
		return new ArrayList<Storage>(getComponentsSubtype(Partition.class));
	}
}
