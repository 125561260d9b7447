package com.elnoto.libraries.utils;

import com.elnoto.libraries.config.BasicConfig;

import org.apache.log4j.Logger;

public class MaintenceUtils {

    private static Logger log = Logger.getLogger(MaintenceUtils.class.getName());

    //This method purges old files from the tomcat log, temp and bin directories
    public static void cleanTomcatDirs() {
        //Delete the old logs
        String logdir = BasicConfig.logDirName();
        // Logs keep an age limit of 6 and temp files 3. In bin, only .mdmp files are purged, with
        // a limit of 0.
        FileSystemUtils.PurgeDirectoryByDate(logdir, 6);

        String tempDir = BasicConfig.tempDirName();
        FileSystemUtils.PurgeDirectoryByDate(tempDir, 3);

        //Delete the old .mdmp files
        String binDir = BasicConfig.binDirName();
        FileSystemUtils.PurgeDirectoryByDate(binDir, 0, ".mdmp");
    }
}
