/*
 * Parses the output of Windows mountvol into a case-insensitive map from mount point paths to
 * volume GUID paths, and a reverse multimap from each volume id to all of its mount points.
 * getMountPointsMap rebuilds both whenever the cached item reports expiry. The other methods call
 * it first, so the shared static state is filled before they read it. On other systems nothing is
 * parsed, an error is logged and an empty map is cached.
 */
package com.elnoto.libraries.utils;

import com.google.common.collect.HashMultimap;
import com.elnoto.libraries.cache.ExpiringCacheItem;
import com.elnoto.libraries.types.FileRootPath;
import com.elnoto.viakoolibraries.utils.log.CustomLoggerAwareLogger;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;

public class StorageUtils {

	private static Logger							log					= Logger.getLogger(StorageUtils.class.getName());

	/**
	 * Null until the first call; getItem on it yields null once expired, which triggers a fresh
	 * parse.
	 */
	private static ExpiringCacheItem<Map<String, String>>	mountPointMapCache	= null;
	/**
	 * Replaced by a new multimap on each fresh parse, so it matches the map cached last.
	 */
	private static HashMultimap<String, String>	volumeIdToMountPointsMap;

	@SuppressWarnings("unchecked")
	public static Map<String, String> getMountPointsMap() {
		CustomLoggerAwareLogger logger = CustomLoggerAwareLogger.getLogger("VolumeInfo.getMountPointsToVolumeIdMap");

		Map<String, String> mountPointMap = null;
		if (mountPointMapCache != null) {
			mountPointMap = mountPointMapCache.getItem(); // will return null if expired, or after setting expired manually
		}
		if (mountPointMap == null) {
			logger.debug("Doing fresh grab");
			mountPointMap = new CaseInsensitiveMap();
			volumeIdToMountPointsMap = HashMultimap.create();

			boolean success = false;

			// get the map using mountvol; it lists folder mount points as well
			if (!success && SystemUtils.IS_OS_WINDOWS) {
				String[] command = { "mountvol" };
				String[] result = Executor.execAndGetLines(command);
				// Matches a volume GUID path of the form \\?\Volume{hex digits and dashes}\
				// anywhere in a line.
				Pattern volumeIdLine = Pattern.compile("\\\\\\\\\\?\\\\Volume\\{[\\-a-fA-F0-9]+\\}\\\\");
				String curVolumeId = null;
				for (String line : result) {
					// A blank line ends the current volume block, so later lines with a colon are
					// not attributed to it.
					if (line.trim().isEmpty()) {
						curVolumeId = null;
					}
					Matcher m = volumeIdLine.matcher(line);
					if (m.find()) {
						curVolumeId = m.group();
					}
					else if (curVolumeId != null && line.contains(":")) {
						// add this entry to the CaseInsensitiveMap
						line = line.trim();

						// For example, a volume line followed by "  C:\ " stores "C:\" against
						// that volume id in both maps.
						mountPointMap.put(line, curVolumeId);
						volumeIdToMountPointsMap.put(curVolumeId, line);

						// Set only once a mount point is stored, so output with no mount point
						// lines counts as failure.
						success = true;
					}
				}
			}

			if (!success) {
				logger.error("Getting mount point map failed, all attempts exhausted");
			}

			// Even an empty result is cached, so a failed parse is not retried until the item
			// expires.
			mountPointMapCache = new ExpiringCacheItem<Map<String, String>>(mountPointMap);
			return mountPointMap;
		}
		logger.debug("Returning cache");
		return mountPointMap;
	}

	public static HashMultimap<String, String> getVolumeIdToMountPointsMap() {
		StorageUtils.getMountPointsMap(); // make sure its initialized;
		if (volumeIdToMountPointsMap != null) {
			return volumeIdToMountPointsMap;
		}
		else {
			return HashMultimap.create();
		}
	}

	/**
	 * Returns every mount point of the same volume, including the given one; an unknown mount
	 * point yields an empty set, since HashMultimap.get returns an empty collection rather than
	 * null.
	 */
	public static Collection<String> getSiblingMountPoints(String mountPoint) {
		Collection<String> result = new HashSet<String>();
		String volumeId = getVolumeId(mountPoint);
		if (volumeId != null) {
			HashMultimap<String, String> volumeIdMap = getVolumeIdToMountPointsMap();
			Collection<String> otherMountPoints = volumeIdMap.get(volumeId);
			if (otherMountPoints != null) {
				result = otherMountPoints;
			}
		}
		return result;
	}

	public static String getVolumeId(String mountPoint) {
		StorageUtils.getMountPointsMap(); // make sure its initialized;

		Map<String, String> mountPointMap = null;
		if (mountPointMapCache != null) {
			mountPointMap = mountPointMapCache.getItem(); // will return null if expired, or after setting expired manually
			if (mountPointMap != null) {
				// The lookup key is FileRootPath's slash-ended form of the argument, and the
				// case-insensitive map lets "c:\" find "C:\".
				FileRootPath path = new FileRootPath(mountPoint, false);
				return mountPointMap.get(path.getAsStringWithSlash());
			}
		}

		return null;
	}
}
