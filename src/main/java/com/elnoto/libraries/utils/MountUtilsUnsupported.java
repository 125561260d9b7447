/*
 * Fallback chosen by getInstance on any OS other than Windows or Linux; each method returns a new
 * empty collection, so all lookups come back empty.
 */
package com.elnoto.libraries.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MountUtilsUnsupported extends MountUtils {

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
	protected Set<String> _getRelatedMountPoints(String mountPoint) {
		return new HashSet<String>();
	}

}
