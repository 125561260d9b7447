/*
 * Linux implementation in which every lookup returns a new, empty collection, so on Linux no mount
 * points or volume ids are ever found.
 */
package com.elnoto.libraries.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MountUtilsLinux extends MountUtils {
	
	@Override
	protected HashSet<String> _getLocalMountPoints() {
		return new HashSet<String>();
	}
	
	@Override
	protected HashSet<String> _getNetworkMountPoints() {
		return new HashSet<String>();
	}
	
	@Override
	protected Map<String, Set<String>> _getVolumeIdToMountPointsMap() {
		return new HashMap<String, Set<String>>();
	}
	
	@Override
	protected Map<String, Set<String>> _getNetworkMountPointsMap() {
		return new HashMap<String, Set<String>>();
	}

	@Override
	protected Set<String> _getRelatedMountPoints( String mountPoint ) {
		return new HashSet<String>();
	}

}
