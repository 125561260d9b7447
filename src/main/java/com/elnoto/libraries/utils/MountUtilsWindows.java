/*
 * Collects Windows mount points from two sources and groups the names that reach the same storage.
 * Local volumes come from parsing mountvol output into a map from volume id to its drive letters
 * and folder paths. Network drives come from per-user Network keys under HKEY_USERS plus parsed
 * "net use" output, and each one is keyed by both its drive letter and its remote path. The flat
 * local and network sets are unions of those maps' values, and the related-mount lookup picks a
 * group from whichever map holds the path's root.
 */
package com.elnoto.libraries.utils;

import com.google.common.base.Joiner;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;
import com.elnoto.libraries.types.FilePath;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Get mounted drive info for the Windows platform
 *
 */
public class MountUtilsWindows extends MountUtils {
	private static Logger log = Logger.getLogger(MountUtilsWindows.class);
	
	//TODO use FilePath instead of strings?
	/**
	 * Retrieve the mounted drive info for the Windows platform
	 *
	 */
	@Override
	protected HashSet<String> _getLocalMountPoints() {
		HashSet<String> mounts = new HashSet<String>();
		// Each value set is one volume's mount points, so their union is every local mount point,
		// with duplicates collapsed.
		for (Set<String> m : getVolumeIdToMountPointsMap().values()) {
			mounts.addAll(m);
		}
		
		return mounts;
	}

	@Override
	protected HashSet<String> _getNetworkMountPoints() {
		HashSet<String> mounts = new HashSet<String>();
		for (Set<String> m : getNetworkMountPointsMap().values()) {
			mounts.addAll(m);
		}
		
		return mounts;
	}

	@Override
	protected Map<String, Set<String>> _getNetworkMountPointsMap() {
		HashMap<String, Set<String>> mountPoints = new HashMap<String, Set<String>>();
		try {
			for (String regKey : Advapi32Util.registryGetKeys(WinReg.HKEY_USERS)) {
				if (Advapi32Util.registryKeyExists(WinReg.HKEY_USERS, regKey + "\\Network")) {
					for (String driveLetter : Advapi32Util.registryGetKeys(WinReg.HKEY_USERS, regKey + "\\Network")) {
						if (Advapi32Util.registryValueExists(WinReg.HKEY_USERS, regKey + "\\Network\\" + driveLetter, "RemotePath")) {
							String remotePath = Advapi32Util.registryGetStringValue(WinReg.HKEY_USERS, regKey + "\\Network\\" + driveLetter, "RemotePath");

							Set<String> mounts = new HashSet<String>();
							mounts.add(FormatUtils.validateDriveLetter(driveLetter));
							mounts.add(FormatUtils.validateDriveLetter(remotePath));

							// The drive letter and the remote path share one set object, so a
							// lookup by either name returns both.
							mountPoints.put(FormatUtils.validateDriveLetter(driveLetter), mounts);
							mountPoints.put(FormatUtils.validateDriveLetter(remotePath), mounts);						
						}
					}
				}
			}
		} catch (Exception e) {
			log.error("Error getting remote share path from registry",e);
		}
		
		// Registry entries are stored first, and net use entries with the same key then replace
		// them.
		String[] result = Executor.execAndGetLines(new String[]{"net","use"});

		Pattern volumeIdLine = Pattern.compile("([A-Z]:)\\s+(\\\\.*?)\\s{2,}");
		// The lines are joined with no separator, so the regex runs over one string. For "OK  Z:
		// \\srv\share   Microsoft Windows Network", group 1 is "Z:" and group 2 is "\\srv\share",
		// which ends at the first run of two or more spaces.
		Matcher m = volumeIdLine.matcher(Joiner.on("").join(result));
		
		while (m.find()) {
			// A pair that fails validation is logged and skipped, so the rest of the output is
			// still read.
			try {
				Set<String> mounts = new HashSet<String>();
				mounts.add(FormatUtils.validateDriveLetter(m.group(1)));
				mounts.add(FormatUtils.validateDriveLetter(m.group(2)));
				mountPoints.put(FormatUtils.validateDriveLetter(m.group(1)), mounts);
				mountPoints.put(FormatUtils.validateDriveLetter(m.group(2)), mounts);
			} catch (FilePath.PathFormatException e) {
				log.warn("Could not validate paths: [" + m.group(1) + "/" + m.group(2) + "]");
			}
		}
		
		return mountPoints;
	}
	
	@Override
	protected Set<String> _getRelatedMountPoints(String mountPoint) {
		Set<String> result = new HashSet<String>();
		// Only the root of the given path is looked up in the mount sets.
		FilePath mountFilePath = (new FilePath(mountPoint)).getRoot();
		String mp = mountFilePath == null ? null : mountFilePath.toString(false);
		
		if (getLocalMountPoints().contains(mp)) {
			// it is a local drive or partition
			String volumeId = getVolumeId(mp);
			if (volumeId != null) {
				Set<String> otherMountPoints = getVolumeIdToMountPointsMap().get(volumeId);
				if (otherMountPoints != null) {
					// A copy, like the network branch below: getSiblingMountPoints removes from the
					// result, which must leave the cached volume map alone.
					result = new HashSet<String>(otherMountPoints);
				}
			}
		}
		// This check runs after the local branch, so a root found in both sets gets the network
		// group.
		if (getNetworkMountPoints().contains(mp)) {
			// it is a local mount of a network drive
			result = new HashSet<String>(getNetworkMountPointsMap().get(mp));
		}
		
		return result;
	}
	
	@Override
	protected Map<String,Set<String>> _getVolumeIdToMountPointsMap() {
		Map<String,Set<String>> mountPointsMap = new HashMap<String, Set<String>>();
		
		String[] result = Executor.execAndGetLines(new String[]{"mountvol"});
		Pattern volumeIdLine = Pattern.compile("\\\\\\\\\\?\\\\Volume\\{[\\-a-fA-F0-9]+\\}\\\\");
		String curVolumeId = null;
				
		for (String line : result) {
			// A blank line ends the current volume's block, so later lines attach to no volume
			// until the next volume id line.
			if (line.trim().isEmpty()) {
				curVolumeId = null;
			}

			Matcher m = volumeIdLine.matcher(line);
			if (m.find()) {
				curVolumeId = m.group();
			} else {
				// Lines with a colon under a volume id line are that volume's mount points; a
				// volume with none gets no map entry.
				if ((curVolumeId != null) && line.contains(":")) {
					if (!mountPointsMap.containsKey(curVolumeId)) {
						mountPointsMap.put(curVolumeId, new HashSet<String>());
					}
					mountPointsMap.get(curVolumeId).add(FormatUtils.validateDriveLetter(line.trim()));
				}
			}
		}

		return mountPointsMap;
	}
	

}
