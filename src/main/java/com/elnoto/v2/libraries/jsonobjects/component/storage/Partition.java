/*
 * Models a mounted partition as a leaf storage node. It gathers the directories it is mounted at,
 * keeps the shortest as the primary one, and on Windows derives a drive letter from them. Setting
 * size or used bytes recomputes a "Free Space" state from their difference, and the byte counters
 * publish their own states. The identifier is mirrored into uid.
 */
package com.elnoto.v2.libraries.jsonobjects.component.storage;

import com.google.gson.annotations.Expose;
import com.elnoto.libraries.types.FileRootPath;
import com.elnoto.libraries.utils.GeneralUtils;
import com.elnoto.v2.libraries.HostState;
import com.elnoto.v2.libraries.ValueDescState;
import com.elnoto.viakoolibraries.utils.log.CustomLoggerAwareLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;

public class Partition extends Storage {
    
	@SuppressWarnings("unused")
	private static Logger log = Logger.getLogger(Partition.class.getName());
	
    @Expose
    protected FileRootPath directory;
    
    @Expose
    protected Set<FileRootPath> directories;
    
    @Expose
    protected Long flags;
    
    @Expose
    protected String options;
    
    @Expose
    protected Boolean dirtyBit;
    
    @Expose
    protected Boolean eightDot3;
    
    @Expose
    protected Boolean isOSDrive;
    
    @Expose
    protected String humanName;
    
    @Expose
    protected String filesystem;
    
    protected Long usedBytes;
    
    protected Long totalBytesWritten;
    protected Long totalBytesRead;
        
    protected String volumeId;
	/**
	 * The last free-space state added, held so the next recomputation can remove it before adding
	 * a new one.
	 */
	private HostState freeSpaceHS;
    
    public Partition () {}
    
	@Override
	public void setIdentifier(String identifier) {
		super.setIdentifier(identifier);
		// Keeps getUid equal to the identifier, so code reading uid sees the same key.
		uid = identifier;
	}
    
    public Set<FileRootPath> getDirectories() {
        return directories;
    }
    
    @Deprecated
    public FileRootPath getDirectory() {
        return directory;
    }
    
    /**
     * Each call logs the path, adds it to the set, and updates the primary directory. A path whose
     * slash form is 3 characters replaces one of 10, while a path of equal length keeps the one
     * added first.
     */
    public void addDirectory(String directoryPath) {
        CustomLoggerAwareLogger logger = CustomLoggerAwareLogger.getLogger("Partition.addDirectory");
        logger.info("Got: " + directoryPath + " for " + this.hashCode());
        FileRootPath dir = new FileRootPath(directoryPath, false);
        directories=
                GeneralUtils.initSet(directories);
        
        directories.add(dir);
        
        // keep the shortest path as the primary directory
        if(directory == null) {
            directory = dir;
        } else if(directory.getAsStringWithSlash().length() 
                > dir.getAsStringWithSlash().length()) {
            directory = dir;
        }
    }
    
    /**
     * A null collection is ignored. Entries run through addDirectory in order, so among paths of
     * equal length the earliest stays primary.
     */
    public void addDirectories(Collection<String> directories) {
        if(directories != null)
            for(String dir : directories)
                addDirectory(dir);
    }

    /**
     * Replaces only the set; directory is not recomputed here, so it can name a path that is not
     * in the new set.
     */
    public void setDirectories(Set<FileRootPath> directories) {
        this.directories = directories; 
    }
    
    @Deprecated
    public String getDirectoryAsString() {
        FileRootPath dir = this.getDirectory();
        if(dir != null)
            return dir.getAsStringWithSlash();
        return null;
    }
 
    /**
     * Returns an empty list, never null, when there are no directories.
     */
    public Collection<String> getDirectoriesAsString() {
        Collection<String> results = new ArrayList<String>();
        if(directories != null)
            for(FileRootPath dir : this.directories)
                results.add(dir.getAsStringWithSlash());
        return results;
    }
    
    public String getDriveLetter() {
    	// Non-Windows hosts always get null. Otherwise the first directory the set yields whose
    	// slash form is 2 or 3 characters with ':' second wins, e.g. "D:\" gives "D:", while a
    	// longer path such as "D:\data" is skipped.
    	if(directories != null && SystemUtils.IS_OS_WINDOWS) {
			for(FileRootPath root : directories) {
				String path = root.getAsStringWithSlash();
				if(path.length() < 4 && path.length() > 1 && path.charAt(1) == ':')
					return path.substring(0,2);
			}
    	}
    	return null;
    }
    
    public Long getFlags() {
        return flags;
    }

    public void setFlags(Long flags) {
        this.flags = flags;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public Boolean getDirtyBit() {
        return dirtyBit;
    }

    public void setDirtyBit(Boolean dirtyBit) {
        this.dirtyBit = dirtyBit;
    }

    public Boolean getEightDot3() {
        return eightDot3;
    }

    public void setEightDot3(Boolean eightDot3) {
        this.eightDot3 = eightDot3;
    }

    public Boolean isOSDrive() {
       return isOSDrive;
    }

    public void setIsOSDrive(Boolean isOSDrive) {
        this.isOSDrive = isOSDrive;
    }

    @Deprecated
    public String getHumanName() {
        return humanName;
    }

    @Deprecated
    public void setHumanName(String humanName) {
        this.humanName = humanName;
    }

    public String getFilesystem() {
        return filesystem;
    }

    public void setFilesystem(String filesystem) {
        this.filesystem = filesystem;
    }

    public Long getUsedBytes() {
        return usedBytes;
    }

    public void setUsedBytes(Long usedBytes) {
        this.usedBytes = usedBytes;
        // Both this and setSize recompute free space, so the state appears once both values are
        // known, whichever is set last.
        setFreeSpaceState();
    }
    
    @Override
    public void setSize(Long size) {
    	super.setSize(size);
        setFreeSpaceState();
    }
    
    private void setFreeSpaceState() {
    	CustomLoggerAwareLogger logger = CustomLoggerAwareLogger.getLogger("Partition.setFreeSpaceState");
        // Until both values are non-null nothing changes and any older state stays. Example: size
        // 500 and usedBytes 120 give a state with the text "380" in Bytes.
        if(this.size != null && this.usedBytes != null) {
        	logger.info(this.size + " - " + this.usedBytes + " = " + (this.size - this.usedBytes));
        	// The previously added state is removed first so that only the newest difference is
        	// kept.
        	if(freeSpaceHS != null)
        		this.removeState(freeSpaceHS);
        	freeSpaceHS = new ValueDescState("Free Space", "VOLUME", (this.size - this.usedBytes) + "", "Bytes");
        	this.addState(freeSpaceHS);
        }
    }

    public Long getTotalBytesWritten() {
        return totalBytesWritten;
    }

    /**
     * Like setFreeSpaceState, this replaces the earlier state (equal by group). A null argument
     * gives the text "null", which addState skips, so no state is left.
     */
    public void setTotalBytesWritten(Long totalBytesWritten) {
        this.totalBytesWritten = totalBytesWritten;
        removeState(new ValueDescState("Total Bytes Written", "VOLUME", null, "Bytes"));
        addState(new ValueDescState("Total Bytes Written", "VOLUME", totalBytesWritten + "", "Bytes"));
    }

    public Long getTotalBytesRead() {
        return totalBytesRead;
    }

    /**
     * Same replace step as setTotalBytesWritten, applied to the read counter.
     */
    public void setTotalBytesRead(Long totalBytesRead) {
        this.totalBytesRead = totalBytesRead;
        removeState(new ValueDescState("Total Bytes Read", "VOLUME", null, "Bytes"));
        addState(new ValueDescState("Total Bytes Read", "VOLUME", totalBytesRead + "", "Bytes"));
    }

    public String getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(String volumeId) {
        this.volumeId = volumeId;
    }

	@Override
	public Collection<Storage> getChildren() {
		// Each call returns a new empty list.
		return new ArrayList<Storage>();
	}
}
