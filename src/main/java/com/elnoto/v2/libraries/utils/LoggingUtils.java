/*
 * Gathers diagnostics into an object's debug data. It collects a listing of the webapp directory
 * and the lines held by JsonAppender. When that appender has recorded an exception, or a line
 * count is given, it also takes the tails of several server log files. The results go into two
 * maps: one for the appender log, and one for the error status and log tails. Both maps are
 * attached at the end even when a step inside fails. The appender's exception flag is read and
 * then cleared, so a later call collects files again only after a new exception or with an
 * explicit count.
 */
package com.elnoto.v2.libraries.utils;

import com.elnoto.libraries.config.BasicConfig;
import com.elnoto.libraries.utils.AgentUtils;
import com.elnoto.libraries.utils.DateUtils;
import com.elnoto.libraries.utils.FileSystemUtils;
import com.elnoto.libraries.vnnjsonobjects.Events;
import com.elnoto.libraries.vnnjsonobjects.IHasDebug;
import com.elnoto.v2.libraries.jsonobjects.RecordingAgentV2;
import com.elnoto.viakoolibraries.utils.log.JsonAppender;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class LoggingUtils {

	private static Logger log = Logger.getLogger(LoggingUtils.class.getName());

	public static <T extends IHasDebug> T addRACALogging(T jsonObject, Integer logLineCount) {
		
		Boolean isRA = BasicConfig.isRA();
		Boolean isCA = BasicConfig.isCA();
		// Anything that is not RA is labelled CA, so each debug key starts with one of these two
		// prefixes.
		String logPrefix = isRA ? "RA" : "CA";
		
		HashMap<String, Object> raDebugBlob = null;
		HashMap<String, Object> errorDebugBlob = null;
		
		try {
		
			raDebugBlob = new HashMap<String, Object>();
			errorDebugBlob = new HashMap<String, Object>();
			
			//ADD LISTING OF THE WEBAPP DIR CONTENTS
			try {
			
				List<String> filenames = FileSystemUtils.getFileNamesFromDir(BasicConfig.webappLocalDirName());
				// A failure while listing the directory is logged and does not stop the rest of
				// the collection.
				jsonObject.addObjectToDebug(logPrefix + "lsWebapps", GsonUtils.getPrettyBasicGson().toJson(filenames));
		
			} catch(Exception e) {
				log.error("", e);
			}
			
			//COLLECT DIANOSTICS
			if(!JsonAppender.hasException()) {
				
				errorDebugBlob.put("No errors :)","CleanRun");
				
			} else {
				
				//Flag the RA since we have an error
				if(jsonObject instanceof RecordingAgentV2) {

					((RecordingAgentV2)jsonObject).addEvents(new Events("RA EXCEPTION EVENT", "98293010", "config", "RA having an exception"));
				}
			}
			
			String logLineString = null;
 			if (logLineString!=null) {
				try { logLineCount = Integer.parseInt(logLineString); } catch(Exception e){}
 			}
 			
			// A null count with no recorded exception skips file collection entirely; a non-null
			// count forces it even on a clean run.
			if(JsonAppender.hasException() || logLineCount!=null) {
			
				// Cleared before any file is read, so the flag is reset even if reading fails
				// below.
				JsonAppender.clearException();
				String stdoutLog;
				String stderrLog;
				String catalinaOutLog;
				String commonsLog;
				String hostManagerLog;
				String localhostAccessLog;
				String managerLog;
				String localhostLog;
				String catalinaDateLog;
				
				//The default is 14000 lines
				if (logLineCount == null)
					logLineCount = 14000;
				
				log.debug("Grabbing " +logLineCount+ " lines of logs");
				
				//Log files are not collected on test systems
				if (!BasicConfig.isTestSystem()) {
								
					// These three files use the requested count, 14000 when none was given; the
					// three after them always take 3000 lines.
					stdoutLog = AgentUtils.getTruncatedLogFile(isCA, "stdout", logLineCount);
					stderrLog = AgentUtils.getTruncatedLogFile(isCA, "stderr", logLineCount);
					catalinaOutLog = AgentUtils.getTruncatedLogFile(isCA, "catalina.out", logLineCount);
					commonsLog = AgentUtils.getTruncatedLogFile(isCA, "commons", 3000);
					hostManagerLog = AgentUtils.getTruncatedLogFile(isCA, "host-manager", 3000);
					localhostAccessLog = AgentUtils.getTruncatedLogFile(isCA, "localhost_access", 3000);
					
					// Preset to empty so that when the dated names below fail, these keys still go
					// into the map, holding empty text.
					managerLog = "";
					localhostLog = "";
					catalinaDateLog = "";
					
					try {
						String year = DateUtils.getDate().substring(0, 3);
						managerLog = AgentUtils.getTruncatedLogFile(isCA, "manager." + year, 3000);
						localhostLog = AgentUtils.getTruncatedLogFile(isCA, "localhost." + year, 3000);
						catalinaDateLog = AgentUtils.getTruncatedLogFile(isCA, "catalina." + year , 3000);
					}
					catch(Exception e){ }
	
				// These puts sit inside the test-system check, so on a test system the error map
				// gets no log entries.
				errorDebugBlob.put(logPrefix + "STDOUTLOG", stdoutLog);
				errorDebugBlob.put(logPrefix + "STDERRLOG", stderrLog);
				errorDebugBlob.put(logPrefix + "catalinaOutLog", catalinaOutLog);
				errorDebugBlob.put(logPrefix + "commonsLog", commonsLog);
				errorDebugBlob.put(logPrefix + "hostManagerLog", hostManagerLog);
				errorDebugBlob.put(logPrefix + "localhostAccessLog", localhostAccessLog);
				errorDebugBlob.put(logPrefix + "managerLog", managerLog);
				errorDebugBlob.put(logPrefix + "localhostLog", localhostLog);
				errorDebugBlob.put(logPrefix + "catalinaDateLog", catalinaDateLog);
				}
			}
			try {
				// If this fails, the failure is logged and raDebugBlob is still attached, only
				// without a logs entry.
				raDebugBlob.put("logs",JsonAppender.getLog());
			} catch(Exception e) {
				log.warn("exception adding debug blob to ra blob", e);
			}
		
		} catch (Exception e) {
			log.error("", e);
		}
		
		//Add maps to jsonObject
		jsonObject.addMapToDebug(raDebugBlob);
		jsonObject.addMapToDebug(errorDebugBlob);
		
		return jsonObject;
	}
}
