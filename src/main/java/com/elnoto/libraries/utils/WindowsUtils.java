package com.elnoto.libraries.utils;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;
import com.elnoto.libraries.cache.ExpiringCacheItem;
import com.elnoto.libraries.config.BasicConfig;
import com.elnoto.libraries.tools.ParseTools;
import com.elnoto.libraries.vnnjsonobjects.Events;
import com.elnoto.viakoolibraries.utils.log.CustomLoggerAwareLogger;
import com.elnoto.viakoolibraries.utils.log.RockonTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;

public class WindowsUtils {
	
	private static Logger log = Logger.getLogger(WindowsUtils.class.getName());

	private static ExpiringCacheItem<Map<String,String>> mountPointMapCache = null;
	
	/**
	 * The header line sits directly above the first all-dash row. Data rows follow until the first
	 * blank line. Null input or a non-Windows OS gives an empty list.
	 */
	public static List<Map<String,String>> parseDiskpart(String[] lines){
		List<Map<String,String>> result = new ArrayList<>();
		
		if (lines != null && SystemUtils.IS_OS_WINDOWS) {
			//look for the row with dashes
			Pattern pDividerRow = Pattern.compile("^[\\s-]+$");
			//look for a line the starts with a number (disk number)
			Pattern pvalidRow = Pattern.compile("(\\d+) \\w{1,2}");

			String labelLine = null;
			List<String> rows = new ArrayList<>();
			
			int i = 0;
			//read until the first dash row is found (i is 1 past the dash line)
			//i needs to be on the label line
			for (i = 0; i < lines.length && labelLine == null; ++i) {
				Matcher m = pDividerRow.matcher(lines[i]);
				// A dash row on the first line is skipped because no label line exists above it.
				// The loop's ++i leaves i one past the dash row.
				if (m.find() && i > 0) {
					labelLine = lines[i-1];
				}
				
			}
			
			//get valid rows starting at the first dash line (i will be 1 greater than the dash line)
			for (;i < lines.length && lines[i].trim().length() != 0; ++i) {
				// A row is kept only if it contains digits, one space and then a word character.
				Matcher m = pvalidRow.matcher(lines[i]);
				if (m.find()) {
					rows.add(lines[i]);
				}
			}
			
			if (labelLine != null) {
				result = ParseTools.parseToHash(labelLine, rows);
			} else {
				StringBuilder lineBuilder = new StringBuilder();
				for (String line : lines) {
					lineBuilder.append(line);
				}
				String line = lineBuilder.toString();
				// Without a dash row, all lines are concatenated with no separator into an error
				// event, and the result stays empty.
				RockonTracker.addEvent(new Events("Diskpart output is not supported", "3421782239", "error", line));
			}

		}
		return result;
	}
	
	/**
	 * return a map that maps from valid drive letter mount points to VolumeId for windows only
	 * 
	 */
	public static Map<String, String> getMountPointsToVolumeIdMap() {
		//TODO fix a potential disconnect - there can be multiple mount points for a given VolumeId
		CustomLoggerAwareLogger logger = CustomLoggerAwareLogger.getLogger("VolumeInfo.getMountPointsToVolumeIdMap");
		Map<String,String> mountPointMap = null;
		
		// The cached map is reused until ExpiringCacheItem returns null.
		if (mountPointMapCache != null) {
			mountPointMap = mountPointMapCache.getItem();
		}

		if (mountPointMap == null) {
			logger.debug("Doing fresh grab");

			// Keys are case-insensitive. Network drive letters and remote paths map to a null
			// volume id, while mountvol mount points map to their volume id.
			CaseInsensitiveMap map = new CaseInsensitiveMap();
			boolean success = false;
			
			// success starts false, so this block always runs.
			if (!success) {
				// try to use mountvol command on windows
				if (SystemUtils.IS_OS_WINDOWS) {
					String[] command = new String[]{"mountvol"};
					String[] result = Executor.execAndGetLines(command);
					
					Pattern volumeIdLine = Pattern.compile("\\\\\\\\\\?\\\\Volume\\{[\\-a-fA-F0-9]+\\}\\\\");
					String curVolumeId = null;
					
					try {
						for (String regKey : Advapi32Util.registryGetKeys(WinReg.HKEY_USERS)) {
							if (Advapi32Util.registryKeyExists(WinReg.HKEY_USERS, regKey + "\\Network")) {
								for (String driveLetter : Advapi32Util.registryGetKeys(WinReg.HKEY_USERS, regKey + "\\Network")) {
									if (Advapi32Util.registryValueExists(WinReg.HKEY_USERS, regKey + "\\Network\\" + driveLetter, "RemotePath")) {
										String remotePath = Advapi32Util.registryGetStringValue(WinReg.HKEY_USERS, regKey + "\\Network\\" + driveLetter, "RemotePath");
										
										map.put(FormatUtils.validateDriveLetter(driveLetter), null);
										map.put(remotePath, null);
										success = true;
									}
								}
							}
						}
					} catch (Exception e) {
						log.error("Error getting remote share path from registry",e);
					}

					for (String line : result) {
						
						if (line.trim().isEmpty()) {
							curVolumeId = null;
						}
						
						Matcher m = volumeIdLine.matcher(line);
						if (m.find()) {
							curVolumeId = m.group();
						} else {
							if (curVolumeId != null && line.contains(":")) {
								map.put(line.trim(), curVolumeId);
								success = true;
							}
						}
					}
					
				}
			}
			if (!success) logger.error("Getting mount point map failed, all attempts exhausted");
			// The map is cached even when empty, so a failed lookup is reused until it expires.
			mountPointMapCache = new ExpiringCacheItem<>(map);

			return map;
		}
		
		return mountPointMap;
	}
	
	/**
	 * find the file location (could differ between windows and mac)
	 * 
	 */
	public static File getPath(String filename){
		// The lookup order is the resource path first, then the name as given, then the fixed
		// folder.
		File exe = new File(BasicConfig.getResourcePath() + File.separator + filename);
		
		if(!exe.exists())exe = new File(filename);
		
		//TODO REMOVE THIS EVENTUALLY
		if(!exe.exists())exe = new File("C:\\ProgramData\\wmiDataEmailer\\" + filename);
		
		return exe;
	}
}
