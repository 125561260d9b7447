/*
 * Models a volume that holds partitions, disk groups and a remote volume, all as components of the
 * base class. getChildren reports partitions and disk groups as storage children; the remote
 * volume is stored as a component but is not among them. Setting the mount name also updates
 * graphName.
 */
package com.elnoto.v2.libraries.jsonobjects.component.storage;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.apache.log4j.Logger;

public class Volume extends Storage {
    
	@SuppressWarnings("unused")
	private static Logger log = Logger.getLogger(Volume.class.getName());
	
	protected String adapterId;

	protected String targetId;

	protected String controllerName;
	
	@Expose
	protected Boolean isDynamic;
	
	//the mount name also serves as the graph name
	@Override
	public void setMountName(String mountName) {
		super.setMountName(mountName);
		graphName = mountName;
	}
	
	public Volume() {
		
	}
	
	public Collection<DiskGroup> getDiskGroups() {
	    return getComponentsSubtype(DiskGroup.class);
	}

	public void setDiskGroups(Collection<DiskGroup> diskGroups) {
	    setComponentsSubtype(diskGroups, DiskGroup.class);
	}
	
	public void addDiskGroups(Collection<DiskGroup> diskGroups) {
	    addComponents(diskGroups);
	}

	public void addDiskGroup(DiskGroup diskGroup) {
	    if(diskGroup == null)
            return;
        Collection<DiskGroup> toAdd = new ArrayList<DiskGroup>();
        toAdd.add(diskGroup);
        addDiskGroups(toAdd);
	}

	public Collection<Partition> getPartitions() {
		// Unlike the other typed getters in these files, this passes an extra true argument to
		// getComponentsSubtype.
		return getComponentsSubtype(Partition.class, true);
	}

	public void setPartitions(Collection<Partition> partitions) {
		setComponentsSubtype(partitions, Partition.class);

	}

	/**
	 * Goes straight to addComponent, without the null check and one-element list used by
	 * addDiskGroup.
	 */
	public void addPartition(Partition partition) {
		addComponent(partition);
	}

	public String getAdapterId() {
		return adapterId;
	}

	public void setAdapterId(String adapterId) {
		this.adapterId = adapterId;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getControllerName() {
		return controllerName;
	}

	public void setControllerName(String controllerName) {
		this.controllerName = controllerName;
	}
	
	/**
	 * Returns what getComponentSubtype yields for the Volume class among this volume's components;
	 * setRemoteVolume is its write side.
	 */
	public Volume getRemoteVolume()
	{
	    return getComponentSubtype(Volume.class);
	}
	
	public void setRemoteVolume(Volume remoteVolume)
	{
	    // Adds rather than replaces: each call goes to addComponent again.
	    addComponent(remoteVolume);
	}

    public Boolean getIsDynamic() {
        return isDynamic;
    }

    public void setIsDynamic(Boolean isDynamic) {
        this.isDynamic = isDynamic;
    }

	@Override
	public Collection<Storage> getChildren() {
		// A HashSet merge as in DiskGroup: a null query result is skipped, and the remote volume
		// is not included.
		Collection<Storage> children = new HashSet<Storage>();
		Collection<Partition> partitions = getPartitions();
		Collection<DiskGroup> diskGroups = getDiskGroups();
		if(partitions != null)
			children.addAll(partitions);
		if(diskGroups != null)
			children.addAll(diskGroups);
		return children;
	}
}
