/*
 * Models a group under a manager string, with a RAID type and an adapter id. Member disks and
 * nested disk groups are kept as components and reached through the typed helpers inherited from
 * the base class. The single-item adders wrap their argument in a one-element list and go through
 * the bulk adders, so both paths end in addComponents. getChildren merges both kinds into one set.
 */
package com.elnoto.v2.libraries.jsonobjects.component.storage;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.apache.log4j.Logger;

public class DiskGroup extends Storage {
    
	@SuppressWarnings("unused")
	private static Logger log = Logger.getLogger(DiskGroup.class.getName());

	@Expose
	protected String raidType;
	
	@Expose
	protected String manager;

	protected String adapterId;
	

    public static final String LSI_RAID = "LSI_RAID";
    public static final String MEGA_RAID = "MEGA_RAID";
    public static final String INTEL_RAID = "INTEL_RAID";
    public static final String WINDOWS_RAID = "WINDOWS_RAID";
    public static final String HP_RAID = "HP_RAID";
    public static final String LOCAL_DIRECT = "LOCAL_DIRECT";
    public static final String UNKNOWN = "UNKNOWN";
    
    public static final String RAID_0 = "0";
    public static final String RAID_1 = "1";
    public static final String RAID_3 = "3";
    public static final String RAID_5 = "5";
    public static final String RAID_6 = "6";
    public static final String RAID_10 = "10";  //raid 1 + 0
    public static final String RAID_50 = "50";
    public static final String RAID_60 = "60";
    public static final String SPANNED = "SPANNED";
    public static final String RAID_1E = "1E";
    
    public static final String DIRECT = "DIRECT"; 
	
	public DiskGroup()
	{
	}
	
	/**
	 * Only sets manager; raidType and adapterId stay null until their setters run.
	 */
	public DiskGroup(String controller)
	{
		manager = controller;
	}
	
	public Collection<Disk> getDisks() {
	    return getComponentsSubtype(Disk.class);
	}

	public void setDisks(Collection<Disk> disks) {
	    setComponentsSubtype(disks, Disk.class);
	}
	
	public void addDisks(Collection<Disk> disks) {
	    addComponents(disks);
	}

	/**
	 * A null disk is dropped here rather than passed on to addComponents.
	 */
	public void addDisk(Disk disk) {
	    if(disk == null)
	        return;
	    Collection<Disk> toAdd = new ArrayList<Disk>();
	    toAdd.add(disk);
	    addDisks(toAdd);
	}

	
    /**
     * A group may hold further groups, so a caller walking getChildren has to recurse to reach
     * every nested disk.
     */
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

	public String getRaidType() {
		return raidType;
	}

	public void setRaidType(String raidType) {
		this.raidType = raidType;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	public String getAdapterId() {
		return adapterId;
	}

	public void setAdapterId(String adapterId) {
		this.adapterId = adapterId;
	}

	@Override
	public Collection<Storage> getChildren() {
		// A HashSet, so an object returned by both queries appears once. A null result from either
		// query is skipped, and an empty set comes back when neither holds anything.
		Collection<Storage> children = new HashSet<Storage>();
		Collection<Disk> disks = getDisks();
		Collection<DiskGroup> diskGroups = getDiskGroups();
		if(disks != null)
			children.addAll(disks);
		if(diskGroups != null)
			children.addAll(diskGroups);
		return children;
	}
}
