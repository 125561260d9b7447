/*
 * Chooses a platform-specific subclass once and caches the mount point sets and volume maps it
 * reports. Each static getter loads its field through getInstance on first use, then returns that
 * same object until refresh nulls it. Related mount points are fetched anew on every call. Sibling
 * and volume lookups reduce the given path to its root string and match on that.
 */
package com.elnoto.libraries.utils;

import com.elnoto.libraries.types.FilePath;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.SystemUtils;

public abstract class MountUtils {
	
	/**
	 * Created lazily by getInstance and kept for the life of the class; refresh does not reset it.
	 */
	private static MountUtils INSTANCE = null;
	private static Set<String> localMountPoints;
	private static Set<String> networkMountPoints;
	private static Map<String, Set<String>> volumeIdToMountPointsMap;
	private static Map<String, Set<String>> networkMountPointsMap;

	public static MountUtils getInstance() {
		if ( INSTANCE == null ) {
			if ( SystemUtils.IS_OS_WINDOWS )
				INSTANCE = new MountUtilsWindows();
			else if ( SystemUtils.IS_OS_LINUX )
				INSTANCE = new MountUtilsLinux();
			else
				INSTANCE = new MountUtilsUnsupported();
		}
		return INSTANCE;
	}
	
	public static Set<String> getMountPoints() {
		// Built fresh on each call, so changes to the result leave both cached sets untouched.
		HashSet<String> mp = new HashSet<String>();
		mp.addAll(getLocalMountPoints());
		mp.addAll(getNetworkMountPoints());
		return mp;
	}	
	
	public static Set<String> getLocalMountPoints() {
		// A null field means not yet loaded; an empty set, once loaded, stays cached and is not
		// fetched again until refresh.
		if ( localMountPoints == null )
			localMountPoints = MountUtils.getInstance()._getLocalMountPoints();
		return localMountPoints;
	}
	
	public static Set<String> getNetworkMountPoints() {
		if ( networkMountPoints == null )
			networkMountPoints = MountUtils.getInstance()._getNetworkMountPoints();
		return networkMountPoints;
	}
	
	public static Map<String, Set<String>> getVolumeIdToMountPointsMap() {
		if ( volumeIdToMountPointsMap == null )
			volumeIdToMountPointsMap = MountUtils.getInstance()._getVolumeIdToMountPointsMap();
		return volumeIdToMountPointsMap;
	}

	public static Map<String, Set<String>> getNetworkMountPointsMap() {
		if ( networkMountPointsMap == null )
			networkMountPointsMap = MountUtils.getInstance()._getNetworkMountPointsMap();
		return networkMountPointsMap;
	}
	
	public static Set<String> getRelatedMountPoints( String mountPoint ) {
		return MountUtils.getInstance()._getRelatedMountPoints(mountPoint);
	}
	
	public static Set<String> getSiblingMountPoints( String mountPoint ) {
		// The set from getRelatedMountPoints is edited in place; the subclasses shown return a new
		// set on each call.
		Set<String> res = getRelatedMountPoints(mountPoint);
		FilePath mountFilePath = new FilePath(mountPoint).getRoot();
		String mp = mountFilePath == null ? null : mountFilePath.toString(false);
		res.remove(mp);
		return res;
	}
	
	public static String getVolumeId(String mountPoint) {
		FilePath mountFilePath = new FilePath(mountPoint).getRoot();
		String mp = mountFilePath == null ? null : mountFilePath.toString(false);
		
		// Returns the key of the first set holding the root, or null if none does; with several
		// matches, the map's iteration order decides.
		for ( Map.Entry<String,Set<String>> entry : getVolumeIdToMountPointsMap().entrySet() ) {
			if ( entry.getValue().contains(mp) )
				return entry.getKey();
		}

		return null;
	}

	protected abstract Set<String> _getLocalMountPoints();
	protected abstract Set<String> _getNetworkMountPoints();
	protected abstract Map<String, Set<String>> _getVolumeIdToMountPointsMap();
	protected abstract Map<String, Set<String>> _getNetworkMountPointsMap();
	protected abstract Set<String> _getRelatedMountPoints( String mountPoint );
	
	// reset the cached mounted volume entries
	public static void refresh() {
		localMountPoints = null;
		networkMountPoints = null;
		volumeIdToMountPointsMap = null;
		networkMountPointsMap = null;
	}
	
}
