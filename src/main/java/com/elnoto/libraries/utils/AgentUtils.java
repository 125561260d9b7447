/*
 * Reads the tail end of the newest Tomcat log of a given type, from either the CA or the RA log
 * directory that BasicConfig names. getTruncatedLogFile asks grabTomcatLogFilePath for the newest
 * matching file and reads its tail through FileSystemUtils. It then removes the GET_RA_VERSION
 * marker text, collapses blank lines and trims the result to the requested length.
 */
package com.elnoto.libraries.utils;

import com.elnoto.libraries.config.BasicConfig;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class AgentUtils {

    private static Logger log = Logger.getLogger(AgentUtils.class.getName());

    /**
     * Returns null when no file matches or the tail read gives null. Otherwise it returns at most
     * lengthBytes characters, counted after cleanup.
     */
    public static String getTruncatedLogFile(boolean caLog, String logFileType, int lengthBytes){
        String fullLogFilePath = grabTomcatLogFilePath(caLog, logFileType);
        String logFileString = FileSystemUtils.tailReadTextFile(fullLogFilePath, lengthBytes);
        if (logFileString == null) {
            return null;
        }
        logFileString = logFileString.replace("Line was GET_RA_VERSION", "");
        logFileString = logFileString.replace("Command is GET_RA_VERSION", "");
        // Collapses each run of newlines into one, including the empty lines left where marker
        // text was removed.
        logFileString = logFileString.replaceAll("\n+","\n");
        int len = logFileString.length();
        if (logFileString.length() > lengthBytes) {
            // Keeps the last lengthBytes characters. For example, with 130 characters and
            // lengthBytes 100 this takes substring(30, 130).
            logFileString = logFileString.substring(len - lengthBytes, len);
        }
        return logFileString;
    }

    /**
     * Grabs file path for the newest tomcat log file of the specified type.
     * @param caLog True if ca log, false if ra log
     * @param logType - "rest", "catalina", "localhost", etc
     * @return Canonical path to the newest log file of the specified type, or null if there is none
     */
    private static String grabTomcatLogFilePath(boolean caLog, String logType){

        String logDirPath;
        if (caLog) {
            logDirPath = BasicConfig.getCALogDir();
        }else{
            logDirPath = BasicConfig.getRALogDir();
        }
        File[] logFiles = FileSystemUtils.getFilesFromDir(logDirPath);
        if (logFiles == null || logFiles.length == 0) return null;
        File newestFile = null;
        for (File logFile : logFiles) {
            // This is a substring match on the file name, so a type such as "rest" picks any file
            // whose name contains it. Among those files, the latest lastModified wins.
            if (logFile.getName().contains(logType) &&
                    (newestFile == null||logFile.lastModified() > newestFile.lastModified())) {
                newestFile = logFile;
            }
        }
        try {
            return newestFile.getCanonicalPath();
        } catch (IOException | NullPointerException e) {
            return null;
        }
    }
}
