/*
 * Models a shared directory as a leaf storage node. It holds one parsed path, gives it back both
 * as an object and as its slash-form string, and reports no children.
 */
package com.elnoto.v2.libraries.jsonobjects.component.storage;

import com.google.gson.annotations.Expose;
import com.elnoto.libraries.types.FilePath;

import java.nio.file.InvalidPathException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class DirectoryShare extends Storage {
    
	@SuppressWarnings("unused")
	private static Logger log = Logger.getLogger(DirectoryShare.class.getName());

	@Expose
	protected FilePath directory;
	
	public DirectoryShare() {
		
	}
	
	@Override
	public Collection<Storage> getChildren() {
		// Each call returns a new empty list, so anything a caller adds to it changes nothing
		// here.
		return new ArrayList<Storage>();
	}

	public FilePath getDirectory() {
		return directory;
	}

	/**
	 * A name that FilePath rejects throws one of the two caught exceptions, which are swallowed,
	 * so the earlier directory (possibly null) stays in place.
	 */
	public void setDirectory(String directoryName) {
		try {
			directory = new FilePath(directoryName);
		} catch (FilePath.PathFormatException|InvalidPathException e) {
			//not a supported path - ignore for now
		}
	}

	public FilePath getDirectoryRoot() {
		return directory;
	}
	
	/**
	 * Returns null when no directory was ever parsed successfully.
	 */
	public String getDirectoryRootAsString() {
		if(directory != null)
			return directory.getAsStringWithSlash();
		return null;
	}
}
