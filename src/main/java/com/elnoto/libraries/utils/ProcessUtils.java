package com.elnoto.libraries.utils;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.platform.win32.Kernel32;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;

public class ProcessUtils {
	private static Logger log = Logger.getLogger(ProcessUtils.class.getName());

	/**
	 * Matches tasklist memory such as "123,456 K". The commas are stripped before parsing.
	 */
	private static final String TOMCAT_MEM_USAGE_REGEX_WINDOWS = "([\\d,]{1,20}) K";
	/**
	 * Matches the "total kB" line of pmap -x output.
	 */
	private static final String TOMCAT_MEM_USAGE_REGEX_LINUX = "total kB\\s+(\\d+)";

	/**
	 * kills processes that have the same name as the input parameter.
	 *
	 * @param procName
	 *            name of the processes to be killed
	 */
	public static void killProcessesByName(String procName) {
		// Linux throws. Any other non-Windows system does nothing.
		if (SystemUtils.IS_OS_LINUX) {
			// TODO: add Linux implementation
			throw new UnsupportedOperationException();
		} else if (SystemUtils.IS_OS_WINDOWS) {
			// /F forces termination, and /IM matches every process with that image name.
			String killProcCommand = "taskkill /F /IM " + procName;
			Executor.Exec(killProcCommand);
		}
	}

	/**
	 * checks processes that have the same name as the input parameter.
	 *
	 * @param procName
	 *            name of the process to be checked for
	 *
	 * @return true if a matching process is running
	 */
	public static boolean checkProcessRunning(String procName) {
        if (SystemUtils.IS_OS_LINUX) {
			// TODO: add Linux implementation
			throw new UnsupportedOperationException();
		} else if (SystemUtils.IS_OS_WINDOWS) {
            // findstr matches substrings anywhere in a tasklist line, so "java" also matches
            // "javaw.exe".
            String checkIfRunning = "tasklist | findstr \"" + procName + "\"";
			String runningReply = Executor.Exec(checkIfRunning);
			if (runningReply != null){
    			String trimmedString = runningReply.trim();
                return !(trimmedString.isEmpty());
			}
			return false;
		}
		return false;
	}

	/**
	 * System specific getpid() command access
	 *
	 */
	private interface CLibrary extends Library {
		/**
		 * The C library is loaded via JNA on first use of this interface, which is only reached on
		 * Linux.
		 */
		CLibrary INSTANCE =
				Native.loadLibrary("c", CLibrary.class);

		int getpid();
	}

	/**
	 * System specific method to get PID
	 *
	 * @return the PID of the current running process
	 */
	private static int getMyPid () {
		// Stays -1 on systems that are neither Windows nor Linux.
		int pid = -1;
		if (SystemUtils.IS_OS_WINDOWS) {
			pid = Kernel32.INSTANCE.GetCurrentProcessId();
		} else if (SystemUtils.IS_OS_LINUX) {
			pid = CLibrary.INSTANCE.getpid();
		}
		return pid;
	}

	/**
	 * get memory usage of the current (tomcat) process.
	 *
	 *
	 * @return memory usage of the current process in bytes, or null if it
	 *         could not be read from the command output
	 */
	public static Long getTomcatMemoryUsage() {
		String execResult;

		if (SystemUtils.IS_OS_WINDOWS) {
			execResult = Executor.Exec("tasklist /fi \"PID eq " + getMyPid() + "\"");
		} else {
			execResult = Executor.Exec("pmap -x " + getMyPid());
		}

		Pattern p;

		if (SystemUtils.IS_OS_WINDOWS) {
			p = Pattern.compile(TOMCAT_MEM_USAGE_REGEX_WINDOWS);
		}
		else {
			p = Pattern.compile(TOMCAT_MEM_USAGE_REGEX_LINUX);
		}

		Matcher m = p.matcher(execResult);
		if (m.find()) {
			Long kbUsed = Long.parseLong(m.group(1).replace(",", ""));
			// Multiplies by 1000, so "1,234 K" becomes 1,234,000.
			return kbUsed * 1000; // Convert to Bytes
		}

		return null;
	}

	public static Long getHeapAllocated() {
		return Runtime.getRuntime().totalMemory();
	}

	public static Long getHeapUsed() {
		return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
	}

	public static Integer getNumberOfProcessesRunning() {
		String command;

		if(SystemUtils.IS_OS_WINDOWS) {
			// Counts tasklist lines not containing "~~~", so the header lines are included in the
			// number.
			command = "tasklist | find /C /V \"~~~\"";
		} else {
			command = "ps aux";
		}

		String numProcess = Executor.Exec(command);

		// Counts newline characters, so the ps aux header line is included in the count.
		if (SystemUtils.IS_OS_LINUX) {
			// for linux, the output is a lot of lines in a table-like manner including
			// the process information, therefore, we need to count the number of new lines.
			return StringUtils.countMatches(numProcess,"\n");
		} else {
			// for windows, the output is only a number when we are counting the processes
			try {
				return Integer.parseInt(numProcess);
			} catch (NumberFormatException ex) {
				return null;
			}
		}
	}
}
